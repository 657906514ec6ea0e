/*
 * Feeds a FragmentPagerAdapter from a fixed list of IntroSlide fragments, handing each its padding
 * and typeface when the pager asks for it.
 */
package com.DaldaNex.V.X.your_Facebook.Extras.AppIntro.BaseAppIntro;

import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/** Pages the intro's slides, each with the page padding and the typeface. */
public class IntroPagerAdapter extends FragmentPagerAdapter {

    private final List<IntroSlide> slides;
    private final float padding;
    private final Typeface typeface;

    public IntroPagerAdapter(List<IntroSlide> slides, FragmentManager fragmentManager, float padding, Typeface typeface) {
        super(fragmentManager);
        this.slides = slides;
        this.padding = padding;
        this.typeface = typeface;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the list's own fragment instance, not a new one; setStyle runs before the pager
        // attaches it, so its onCreateView sees the values.
        IntroSlide slide = slides.get(position);
        slide.setStyle(padding, typeface);
        return slide;
    }

    @Override
    public int getCount() {
        return slides.size();
    }
}
