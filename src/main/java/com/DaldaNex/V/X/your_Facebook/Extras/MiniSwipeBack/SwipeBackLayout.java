/*
 * Hands its touch events to a ViewDragHelper: a drag can begin only at the tracked edge, where
 * onEdgeDragStarted captures the first child, and the clamps and drag ranges let it move along one
 * axis between 0 and the layout's size. On release the child settles back to 0 or fully off,
 * driven frame by frame through computeScroll, and when it leaves the listener runs or the hosting
 * activity finishes 200 ms later.
 */
package com.DaldaNex.V.X.your_Facebook.Extras.MiniSwipeBack;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A screen's root whose content the user drags off from the chosen edge: let go past a
 * third of the way, or flung when fling back is on, the screen closes; else the content slides
 * back.
 */
public class SwipeBackLayout extends FrameLayout {

    public static final int EDGE_LEFT = 1;
    public static final int EDGE_TOP = 2;

    public interface OnSwipeBackListener {
        void onSwipedBack();
    }

    private final ViewDragHelper dragHelper;
    private int dragEdge = EDGE_LEFT;
    private boolean flingBack = true;
    private OnSwipeBackListener listener;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sensitivity 1f keeps ViewDragHelper's normal touch slop; left-edge tracking matches the
        // default dragEdge.
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    /** EDGE_LEFT: dragged to the right; EDGE_TOP: dragged down. */
    public void setDragEdge(int edge) {
        dragEdge = edge;
        dragHelper.setEdgeTrackingEnabled(edge == EDGE_TOP ? ViewDragHelper.EDGE_TOP : ViewDragHelper.EDGE_LEFT);
    }

    /** Whether a fast fling closes the screen before it is dragged a third of the way. */
    public void setEnableFlingBack(boolean enable) {
        flingBack = enable;
    }

    /** Called instead of finishing the screen's activity. */
    public void setOnSwipeBackListener(OnSwipeBackListener swipeBackListener) {
        listener = swipeBackListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Since tryCaptureView refuses direct capture, interception begins only after an edge
        // drag, so touches starting inside the content still reach the child views.
        return dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this layout.
        return true;
    }

    @Override
    public void computeScroll() {
        // Each call advances the settle animation one step and schedules the next frame until
        // settling reports done.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void swipedBack() {
        if (listener != null) {
            listener.onSwipedBack();
            return;
        }
        Context context = getContext();
        // The view's context may be a ContextWrapper around the activity, so wrappers are
        // unwrapped until an Activity or a plain context is reached; when none is an Activity
        // nothing happens.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // The content has already slid off, so the activity finishes with no window animation.
        if (context instanceof Activity) {
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Refusing direct capture means only onEdgeDragStarted can start a drag.
            return false;
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            if (getChildCount() > 0) {
                // Only the first child moves; a layout without children ignores the edge drag.
                dragHelper.captureChildView(getChildAt(0), pointerId);
            }
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the child between its rest position and one full width to the right, and fixed
            // horizontally when the edge is EDGE_TOP.
            return dragEdge == EDGE_LEFT ? Math.max(0, Math.min(left, getWidth())) : 0;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return dragEdge == EDGE_TOP ? Math.max(0, Math.min(top, getHeight())) : 0;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A zero range on the other axis tells ViewDragHelper the child cannot move that way.
            return dragEdge == EDGE_LEFT ? getWidth() : 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return dragEdge == EDGE_TOP ? getHeight() : 0;
        }

        @Override
        public void onViewReleased(View child, float xVelocity, float yVelocity) {
            boolean horizontal = dragEdge == EDGE_LEFT;
            int offset = horizontal ? child.getLeft() : child.getTop();
            int range = horizontal ? getWidth() : getHeight();
            float velocity = horizontal ? xVelocity : yVelocity;
            // On a 900 px wide layout the threshold is 900 / 3 = 300, so release at left 301
            // closes; at 250 it closes only with fling back on and a rightward velocity above
            // eight times the helper's minimum fling velocity. Leftward or upward velocity is
            // negative and never closes.
            boolean close = offset > range / 3 || (flingBack && velocity > dragHelper.getMinVelocity() * 8);
            int target = close ? range : 0;
            // settleCapturedViewAt returns true while motion remains, and the invalidation starts
            // the computeScroll loop.
            if (dragHelper.settleCapturedViewAt(horizontal ? target : 0, horizontal ? 0 : target)) {
                ViewCompat.postInvalidateOnAnimation(SwipeBackLayout.this);
            }
            if (close) {
                // The close runs after a fixed 200 ms, not when settling ends, so the content
                // should be off screen by then.
                postDelayed(SwipeBackLayout.this::swipedBack, 200);
            }
        }
    }
}
