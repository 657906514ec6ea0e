// Stand-in for the swipe library's Swipe detector (not served here): turns touch events into swipe callbacks.
package com.github.pwittchen.swipe.library;

import android.view.MotionEvent;

public class Swipe {
	private static final float SWIPE_DISTANCE = 100f;
	private SwipeListener listener;
	private float startX;
	private float startY;

	public void setListener(SwipeListener listener) {
		this.listener = listener;
	}

	// Feeds one touch event; calls onSwiping* while swiping and onSwiped* once swiped
	public boolean dispatchTouchEvent(MotionEvent event) {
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
						if (up && -dx > SWIPE_DISTANCE) listener.onSwipedLeft(event); else listener.onSwipingLeft(event);
					} else {
						if (up && dx > SWIPE_DISTANCE) listener.onSwipedRight(event); else listener.onSwipingRight(event);
					}
				} else {
					if (dy < 0) {
						if (up && -dy > SWIPE_DISTANCE) listener.onSwipedUp(event); else listener.onSwipingUp(event);
					} else {
						if (up && dy > SWIPE_DISTANCE) listener.onSwipedDown(event); else listener.onSwipingDown(event);
					}
				}
				return up;
			default:
				return false;
		}
	}
}
