package com.DaldaNex.V.X.your_Facebook.MainCore.WebViewHelpers;

import android.app.Activity;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

/**
 * Prepares a page view with the settings every screen of the app shares and loads its first page.
 * With refreshEnabled the pull-to-refresh gesture reloads the page and its spinner shows while the
 * first page loads; without it the gesture is off.
 */
public class WebViewLoader {

    private final Activity activity;
    private final WebViewCore webView;
    private final SwipeRefreshLayout swipeRefresh;
    private final boolean refreshEnabled;

    public WebViewLoader(Activity activity, WebViewCore webView, SwipeRefreshLayout swipeRefresh, boolean refreshEnabled) {
        this.activity = activity;
        this.webView = webView;
        this.swipeRefresh = swipeRefresh;
        this.refreshEnabled = refreshEnabled;
    }

    public void load(String url) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setGeolocationEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setGeolocationDatabasePath(activity.getFilesDir().getPath());
        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (swipeRefresh != null) {
            swipeRefresh.setEnabled(refreshEnabled);
            if (refreshEnabled) {
                swipeRefresh.setRefreshing(true);
            }
        }
        webView.loadUrl(url);
    }
}
