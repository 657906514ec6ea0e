/*
 * A ViewPager whose swipe paging can be switched off at runtime through setPagingEnabled; when
 * off, touch events are refused before reaching the ViewPager base, while page changes made in
 * code still work.
 */
package com.DaldaNex.V.X.your_Facebook.MainCore.ViewPagerAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MiniViewPager extends ViewPager {

    /**
     * Starts true, so the pager acts as a plain ViewPager until disabled.
     */
    private boolean pagingEnabled= true;

    public MiniViewPager(Context context) {
        super(context);
    }

    public MiniViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {

        // The short-circuit skips super when disabled, so no page drag starts.
        return this.pagingEnabled && super.onTouchEvent(event);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        return this.pagingEnabled && super.onInterceptTouchEvent(event);

    }

    public void setPagingEnabled(boolean pagingEnabled) {

        this.pagingEnabled = pagingEnabled;

    }
}
