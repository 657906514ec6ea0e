package com.DaldaNex.V.X.your_Facebook.Utility.Helpers;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;

import com.DaldaNex.V.X.your_Facebook.MainCore.WebViewHelpers.WebViewCore;
import com.github.clans.fab.FloatingActionButton;

/**
 * Hides a floating button while its page view scrolls down; with showOnScrollUp it shows again
 * when the page scrolls up (buttons that the page's address shows pass false, their screen shows
 * them).
 */
public class ScrollBehavior {

    private final FloatingActionButton button;
    private int lastScrollY;

    // The context and the view holding the button come with the callers' calls; the page view's
    // scroll alone decides.
    public ScrollBehavior(Context context, View container, FloatingActionButton button) {
        this.button = button;
    }

    public void attach(final WebViewCore webView, final boolean showOnScrollUp) {
        lastScrollY = webView.getScrollY();
        webView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollY = webView.getScrollY();
                if (button == null || scrollY == lastScrollY) return;
                if (scrollY > lastScrollY) {
                    if (!button.isHidden()) button.hide(true);
                } else if (showOnScrollUp && button.isHidden()) {
                    button.show(true);
                }
                lastScrollY = scrollY;
            }
        });
    }
}
