// Stand-in for RippleConfig, the ripple library's configuration (not served here).
package com.desmond.ripple;

public class RippleConfig {
	RippleCompatDrawable.Type type;
	int color;

	public void setType(RippleCompatDrawable.Type type) {
		this.type = type;
	}

	public void setRippleColor(int color) {
		this.color = color;
	}
}
