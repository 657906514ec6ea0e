/*
 * Does nothing until setEnabled(true) and needs at least two pages; for a page within one width of
 * the centre it shifts the image with the swipe and the title and description against it, and sets
 * alpha by distance. Pages outside that band, or any page while disabled, get full opacity.
 */
package com.DaldaNex.V.X.your_Facebook.Extras.AppIntro.BaseAppIntro.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.DaldaNex.V.X.your_Facebook.Extras.AppIntro.BaseAppIntro.IntroPagerAdapter;
import com.DaldaNex.V.X.your_Facebook.R;

/**
 * Moves a slide's image slower and its texts faster than the page while it is swiped, and fades
 * the page out as it leaves.
 */
public class ParallaxPageTransformer implements ViewPager.PageTransformer {

    private final ViewPager viewPager;
    private final IntroPagerAdapter adapter;
    private boolean enabled;

    public ParallaxPageTransformer(ViewPager viewPager, IntroPagerAdapter adapter) {
        this.viewPager = viewPager;
        this.adapter = adapter;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void transformPage(View page, float position) {
        if (!enabled || adapter.getCount() < 2 || position <= -1 || position >= 1) {
            page.setAlpha(1f);
            return;
        }
        int width = viewPager.getWidth();
        // Position runs from -1 to 1: at 0.4 on a 1000 px pager the image moves +200 px, the title
        // -100 px, the description -200 px, and alpha becomes 0.6.
        move(page.findViewById(R.id.intro_slide_image), position * width * 0.5f);
        move(page.findViewById(R.id.intro_slide_title), -position * width * 0.25f);
        move(page.findViewById(R.id.intro_slide_description), -position * width * 0.5f);
        page.setAlpha(1f - Math.abs(position));
    }

    private void move(View view, float x) {
        if (view != null) {
            view.setTranslationX(x);
        }
    }
}
