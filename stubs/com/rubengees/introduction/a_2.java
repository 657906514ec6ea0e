// Stand-in for the introduction library's builder (not served here): shows the slides in a plain dialog.
package com.rubengees.introduction;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rubengees.introduction.entity.Slide;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
	private final Activity activity;
	private List<Slide> slides = new ArrayList<>();
	private IntroductionConfiguration.OnSlideListener slideListener;

	public a_2(Activity activity) {
		this.activity = activity;
	}

	public a_2 a(List<Slide> slides) {
		this.slides = slides;
		return this;
	}

	public a_2 a(IntroductionConfiguration.OnSlideListener listener) {
		slideListener = listener;
		return this;
	}

	public a_2 a(int style) {
		return this;
	}

	public a_2 a(boolean flag) {
		return this;
	}

	public a_2 b(boolean flag) {
		return this;
	}

	// Shows the slides one under the other
	public void a() {
		// The library opens its own activity with one slide per page, while this stub stacks all
		// slides in one dialog whose background ends up as the last slide's colour.
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < slides.size(); i++) {
			Slide slide = slides.get(i);
			TextView title = new TextView(activity);
			ImageView image = new ImageView(activity);
			TextView description = new TextView(activity);
			title.setText(slide.title);
			description.setText(slide.description);
			layout.setBackgroundColor(slide.color);
			layout.addView(title);
			layout.addView(image);
			layout.addView(description);
			if (slideListener != null) slideListener.onSlideInit(i, title, image, description);
		}
		Dialog dialog = new Dialog(activity);
		dialog.setContentView(layout);
		dialog.show();
	}
}
