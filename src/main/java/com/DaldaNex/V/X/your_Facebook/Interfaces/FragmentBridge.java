package com.DaldaNex.V.X.your_Facebook.Interfaces;

import android.support.v4.widget.SwipeRefreshLayout;

import com.DaldaNex.V.X.your_Facebook.MainCore.WebViewHelpers.WebViewCore;
import com.github.clans.fab.FloatingActionButton;

// What MainActivity reaches in the page (MainFragment) that last set MainActivity.fragmentBridge.
public interface FragmentBridge {

    String getCurrentUrl();

    FloatingActionButton getActionButton(boolean isSaveButton);

    void scrollToTop(boolean showProgress);

    void refreshFeatures();

    SwipeRefreshLayout getSwipeRefresh();

    WebViewCore getWebView();
}
