package com.DaldaNex.V.X.your_Facebook.Extras.AppIntro.BaseAppIntro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;

/**
 * Draws one row of circles, one per page, with the current page's circle drawn over its slot in
 * the active color.
 */
public class CircleIndicatorView extends View {
    /**
     * Size for the indicators in pixels.
     */
    private int indicatorSize;

    /**
     * Distance between the centers of two indicators in pixels.
     */
    private int indicatorSpacing;

    /**
     * Count of pages.
     */
    private int pageCount;

    /**
     * Current page of the view.
     */
    private int currentPage;

    /**
     * Paint object for the inactive points.
     */
    private Paint inactivePaint;

    /**
     * Paint object for the active point.
     */
    private Paint activePaint;

    /**
     * Constructor.
     *
     * @param context The context.
     */
    public CircleIndicatorView(Context context) {
        super(context);
        initialize(context);
    }

    /**
     * Constructor.
     *
     * @param context The context.
     * @param attrs   The attributes of the XML view tag.
     */
    public CircleIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * Constructor.
     *
     * @param context      The context.
     * @param attrs        The attributes of the XML view tag.
     * @param defStyleAttr An attribute in the current theme that contains a reference to a
     *                     style resource that supplies default values for the view.
     */
    public CircleIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * Initialize.
     *
     * @param context The context.
     */
    private void initialize(Context context) {

        // Both colors are preference strings passed to Color.parseColor, so each must be a color
        // it accepts, such as "#RRGGBB", or construction throws.
        PreferenceStore preferenceManager = new PreferenceStore(context);

        activePaint = new Paint();
        activePaint.setColor(Color.parseColor(preferenceManager.getString("TextColorKey")));
        activePaint.setAntiAlias(true);

        inactivePaint = new Paint();
        inactivePaint.setColor(Color.parseColor(preferenceManager.getString("SecondaryColorKey")));
        inactivePaint.setAntiAlias(true);

        // values for appearance
        indicatorSize = getResources().getDimensionPixelSize(R.dimen.AppIntro_indicator_size);
        // Centers sit two sizes apart, so circles of diameter indicatorSize leave a gap of one
        // diameter. With size 10, centers fall at x = 10, 30, 50.
        indicatorSpacing = indicatorSize * 2;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Inactive circles are drawn first so the active circle painted after them covers its
        // slot.
        for (int i = 0; i < pageCount; i++) {
            // The first center is at x = indicatorSize and every center is at y = indicatorSize.
            // The radius uses integer division, so a size of 11 gives radius 5.
            canvas.drawCircle(indicatorSize + indicatorSpacing * i, indicatorSize, indicatorSize / 2, inactivePaint);
        }
        // Callers keep currentPage within 0..pageCount-1, because the active circle is placed by
        // that index without any check.
        canvas.drawCircle(indicatorSize + indicatorSpacing * currentPage, indicatorSize, indicatorSize / 2, activePaint);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Set the current page of the view.
     *
     * @param currentPage The current page.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        // This only redraws. The measured width is not recomputed until a layout pass is requested
        // elsewhere.
        invalidate();
    }

    /**
     * Set the count of pages.
     *
     * @param pageIndicators The count of pages.
     */
    public void setPageIndicators(int pageIndicators) {
        this.pageCount = pageIndicators;
        invalidate();
    }

    /**
     * Determines the width of this view.
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The width of the view, honoring constraints from measureSpec
     */
    private int measureWidth(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // The wrap width has no padding, unlike the height. For 3 pages of size 10 it is 60;
            // the last circle ends at 50 + 5 = 55.
            result = indicatorSpacing * pageCount;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    /**
     * Determines the height of this view.
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeight(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // A circle centered at y = size spans size/2 to 1.5 × size, which fits inside 2 ×
            // size.
            result = 2 * indicatorSize + getPaddingTop() + getPaddingBottom();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }

        return result;
    }
}
