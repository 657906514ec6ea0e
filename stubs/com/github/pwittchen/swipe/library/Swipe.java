// Stand-in for the swipe-gesture detector library (not served here): turns touch events into swipe callbacks.
package com.github.a.a.a;

import android.view.MotionEvent;

public class a_2 {
	private static final float SWIPE_DISTANCE = 100f;
	private b_2 listener;
	private float startX;
	private float startY;

	public void a(b_2 listener) {
		this.listener = listener;
	}

	// Feeds one touch event; calls a/c/e/g while swiping left/right/up/down and b/d/f/h once swiped
	public boolean a(MotionEvent event) {
		if (listener == null) return false;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX = event.getX();
				startY = event.getY();
				return false;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				boolean up = event.getAction() == MotionEvent.ACTION_UP;
				float dx = event.getX() - startX;
				float dy = event.getY() - startY;
				if (Math.abs(dx) > Math.abs(dy)) {
					if (dx < 0) {
						if (up && -dx > SWIPE_DISTANCE) listener.b(event); else listener.a(event);
					} else {
						if (up && dx > SWIPE_DISTANCE) listener.d(event); else listener.c(event);
					}
				} else {
					if (dy < 0) {
						if (up && -dy > SWIPE_DISTANCE) listener.f(event); else listener.e(event);
					} else {
						if (up && dy > SWIPE_DISTANCE) listener.h(event); else listener.g(event);
					}
				}
				return up;
			default:
				return false;
		}
	}
}
