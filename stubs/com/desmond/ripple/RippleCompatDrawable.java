// Stand-in for RippleCompatDrawable, the ripple library's drawable types and finish listener (not served here).
package com.desmond.ripple;

public class RippleCompatDrawable {
	public enum Type {
		CIRCLE
	}

	public interface OnFinishListener {
		void onFinish();
	}
}
