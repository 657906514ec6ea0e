// Stand-in for the ripple library's configuration (not served here).
package com.desmond.ripple;

public class c_2 {
	b_2.c_2 type;
	int color;

	public void a(b_2.c_2 type) {
		this.type = type;
	}

	public void a(int color) {
		this.color = color;
	}
}
