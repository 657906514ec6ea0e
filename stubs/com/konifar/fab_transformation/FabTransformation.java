// Stand-in for the FAB-transformation library (not served here): swaps the button and the target view at once.
package com.konifar.fab_transformation;

import android.view.View;

public class a_2 {
	public static c_2 a(View fab) {
		return new c_2(fab);
	}

	public interface b_2 {
		void a(); // transformation starts

		void b(); // transformation ends
	}

	public static class c_2 {
		private final View fab;
		private b_2 listener;

		c_2(View fab) {
			this.fab = fab;
		}

		public c_2 a(long duration) {
			return this;
		}

		public c_2 a(b_2 listener) {
			this.listener = listener;
			return this;
		}

		// Turns the button into the target view
		public void a(View target) {
			swap(fab, target);
		}

		// Turns the target view back into the button
		public void b(View target) {
			swap(target, fab);
		}

		private void swap(View hide, View show) {
			if (listener != null) listener.a();
			hide.setVisibility(View.INVISIBLE);
			show.setVisibility(View.VISIBLE);
			if (listener != null) listener.b();
		}
	}
}
