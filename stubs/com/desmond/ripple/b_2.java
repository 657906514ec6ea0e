// Stand-in for the ripple library's drawable types and finish listener (not served here).
package com.desmond.ripple;

public class b_2 {
	public enum c_2 {
		CIRCLE
	}

	public interface a_2 {
		void a();
	}
}
