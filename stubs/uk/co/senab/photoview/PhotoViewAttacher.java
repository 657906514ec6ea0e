// Stand-in for the photo-zoom attacher library (not served here): reports taps on the image, as the calls use it.
package f.a.a.a;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class d_2 {
	private final ImageView imageView;
	private d_3 tapListener;

	public d_2(ImageView imageView) {
		this.imageView = imageView;
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() != MotionEvent.ACTION_UP || tapListener == null) return true;
				if (view.getWidth() > 0 && view.getHeight() > 0) {
					tapListener.a(view, event.getX() / view.getWidth(), event.getY() / view.getHeight());
				} else {
					tapListener.a();
				}
				return true;
			}
		});
	}

	// Sets the listener told of taps on the photo (a) and outside it (a())
	public void a(d_3 listener) {
		tapListener = listener;
	}

	// Updates the view after its drawable changed
	public void j() {
		imageView.invalidate();
	}

	public interface d_3 {
		void a(View view, float x, float y);

		void a();
	}
}
