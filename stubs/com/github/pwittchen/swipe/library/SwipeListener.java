// Stand-in for the swipe-gesture detector library's listener (not served here).
package com.github.a.a.a;

import android.view.MotionEvent;

public interface b_2 {
	void a(MotionEvent event); // swiping left

	void b(MotionEvent event); // swiped left

	void c(MotionEvent event); // swiping right

	void d(MotionEvent event); // swiped right

	void e(MotionEvent event); // swiping up

	void f(MotionEvent event); // swiped up

	void g(MotionEvent event); // swiping down

	void h(MotionEvent event); // swiped down
}
