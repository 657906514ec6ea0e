// Stand-in for the introduction library's IntroductionConfiguration and its slide listener (not served here).
package com.rubengees.introduction;

import android.widget.ImageView;
import android.widget.TextView;

public class IntroductionConfiguration {
	public abstract static class OnSlideListener {
		protected abstract void onSlideInit(int position, TextView title, ImageView image, TextView description);
	}
}
