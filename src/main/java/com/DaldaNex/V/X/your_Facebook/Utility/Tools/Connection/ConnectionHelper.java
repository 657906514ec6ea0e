package com.DaldaNex.V.X.your_Facebook.Utility.Tools.Connection;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.DaldaNex.V.X.your_Facebook.MainCore.WebViewHelpers.WebViewCore;
import com.DaldaNex.V.X.your_Facebook.R;

/**
 * Online state of the device and the messages a page view shows when a page fails: an error
 * message while the device is online, and a retry bar while it is offline.
 */
public class ConnectionHelper {

    /** Whether the last page of the screen loaded; the screens' clients set it. */
    public boolean connected = true;

    private final Activity activity;

    public ConnectionHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The page failed although the device is online. */
    public void showErrorView(SwipeRefreshLayout swipeRefresh) {
        Snackbar.make(swipeRefresh, R.string.ConnectionErrorMessage, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Offline: a bar with a retry button stays until the device is online again and the button
     * reloads the page (the page view and its refresh layout show again, faded in with animate).
     */
    public void retryLoad(final WebViewCore webView, final SwipeRefreshLayout swipeRefresh, final boolean animate) {
        Snackbar.make(swipeRefresh, R.string.NoConnectionMessage, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.RetryConnection, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isOnline()) {
                            retryLoad(webView, swipeRefresh, animate);
                            return;
                        }
                        connected = true;
                        swipeRefresh.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.VISIBLE);
                        if (animate) {
                            swipeRefresh.setAlpha(0f);
                            swipeRefresh.animate().alpha(1f).setDuration(300).start();
                        }
                        swipeRefresh.setRefreshing(true);
                        webView.reload();
                    }
                }).show();
    }
}
