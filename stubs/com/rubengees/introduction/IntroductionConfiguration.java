// Stand-in for the introduction library's slide listener (not served here).
package com.rubengees.introduction;

import android.widget.ImageView;
import android.widget.TextView;

public class b_2 {
	public abstract static class a_2 {
		protected abstract void a(int position, TextView title, ImageView image, TextView description);
	}
}
