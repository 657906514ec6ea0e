/*
 * A WebView that passes every scroll change on to at most one registered callback. The callback
 * receives the view with the new and old positions, so a listener can work out the scroll
 * direction, for example t greater than oldT means the page moved down.
 */
package com.DaldaNex.V.X.your_Facebook.MainCore.WebViewHelpers;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The app's page view: a WebView that reports each scroll change to one callback.
 */
public class WebViewCore extends WebView {

    public interface OnScrollChangedCallback {
        void onScroll(WebView view, int l, int t, int oldL, int oldT);
    }

    private OnScrollChangedCallback onScrollChangedCallback;

    public WebViewCore(Context context) {
        super(context);
    }

    public WebViewCore(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewCore(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Setting a callback replaces the previous one, and null stops the reports.
     */
    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        onScrollChangedCallback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldL, int oldT) {
        // The superclass runs first, so the view's scroll state is already updated when the
        // callback reads it.
        super.onScrollChanged(l, t, oldL, oldT);
        if (onScrollChangedCallback != null) {
            onScrollChangedCallback.onScroll(this, l, t, oldL, oldT);
        }
    }
}
