// Stand-in for RippleCompat, the ripple library's entry point (not served here): apply runs the finish listener when the view is clicked.
package com.desmond.ripple;

import android.view.View;

public class RippleCompat {
	public static void apply(View view, RippleConfig config) {
		apply(view, config, null);
	}

	public static void apply(View view, RippleConfig config, final RippleCompatDrawable.OnFinishListener listener) {
		view.setClickable(true);
		if (listener == null) return;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onFinish();
			}
		});
	}
}
