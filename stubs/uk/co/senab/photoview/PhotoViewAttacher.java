// Stand-in for PhotoView's PhotoViewAttacher (the served 1.2.4 has no onOutsidePhotoTap): reports taps on the image, as the calls use it.
package uk.co.senab.photoview;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher {
	private final ImageView imageView;
	private OnPhotoTapListener tapListener;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() != MotionEvent.ACTION_UP || tapListener == null) return true;
				if (view.getWidth() > 0 && view.getHeight() > 0) {
					tapListener.onPhotoTap(view, event.getX() / view.getWidth(), event.getY() / view.getHeight());
				} else {
					tapListener.onOutsidePhotoTap();
				}
				return true;
			}
		});
	}

	// Sets the listener told of taps on the photo (onPhotoTap) and outside it (onOutsidePhotoTap)
	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		tapListener = listener;
	}

	// Updates the view after its drawable changed
	public void update() {
		imageView.invalidate();
	}

	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);

		void onOutsidePhotoTap();
	}
}
