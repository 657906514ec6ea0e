/*
 * Extends GridView, keeping the three standard view constructors so it can be inflated from layout
 * XML; only height measurement changes.
 */
package com.DaldaNex.V.X.your_Facebook.ContactTeam;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ExpandedGirdView extends GridView {
    public ExpandedGirdView(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public ExpandedGirdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public ExpandedGirdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // When wrapping its content, the grid measures all rows so it does not scroll on its own
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is 536870911, the largest size that fits beside a MeasureSpec's
        // two mode bits; with AT_MOST the grid takes the height its rows need.
        super.onMeasure(widthMeasureSpec,
                getLayoutParams().height == LayoutParams.WRAP_CONTENT
                        ? MeasureSpec.makeMeasureSpec(
                        Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST)
                        : heightMeasureSpec);
    }
}
