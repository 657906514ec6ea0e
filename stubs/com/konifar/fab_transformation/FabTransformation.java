// Stand-in for the FabTransformation library (not served here): swaps the button and the target view at once.
package com.konifar.fab_transformation;

import android.view.View;

public class FabTransformation {
	public static Builder with(View fab) {
		return new Builder(fab);
	}

	public interface OnTransformListener {
		void onStartTransform();

		void onEndTransform();
	}

	public static class Builder {
		private final View fab;
		private OnTransformListener listener;

		Builder(View fab) {
			this.fab = fab;
		}

		public Builder duration(long duration) {
			return this;
		}

		public Builder setListener(OnTransformListener listener) {
			this.listener = listener;
			return this;
		}

		// Turns the button into the target view
		public void transformTo(View target) {
			swap(fab, target);
		}

		// Turns the target view back into the button
		public void transformFrom(View target) {
			swap(target, fab);
		}

		private void swap(View hide, View show) {
			if (listener != null) listener.onStartTransform();
			hide.setVisibility(View.INVISIBLE);
			show.setVisibility(View.VISIBLE);
			if (listener != null) listener.onEndTransform();
		}
	}
}
