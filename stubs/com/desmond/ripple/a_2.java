// Stand-in for the ripple library's entry point (not served here): runs the finish listener when the view is clicked.
package com.desmond.ripple;

import android.view.View;

public class a_2 {
	public static void a(View view, c_2 config) {
		a(view, config, null);
	}

	public static void a(View view, c_2 config, final b_2.a_2 listener) {
		view.setClickable(true);
		if (listener == null) return;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.a();
			}
		});
	}
}
