package com.DaldaNex.V.X.your_Facebook.Utility.Helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;

import com.DaldaNex.V.X.your_Facebook.MainCore.WebViewHelpers.WebViewCore;

/**
 * The signed-in session of a page view: its cookies (read, written back from the settings, saved)
 * and the page view settings that go with being signed in or out.
 */
public class AccountChecker {

    private final Context context;
    private final WebViewCore webView;
    private final String url;
    private final PreferenceStore preferences;

    public AccountChecker(Context context, WebViewCore webView, String url, PreferenceStore preferences) {
        this.context = context;
        this.webView = webView;
        this.url = url;
        this.preferences = preferences;
    }

    /** Lets the page view keep cookies, third-party ones included. */
    public void prepare() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        webView.getSettings().setJavaScriptEnabled(true);
    }

    /** Writes the cookies to storage, so the session outlives the process. */
    @SuppressWarnings("deprecation")
    public void syncCookies() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.createInstance(context).sync();
        }
    }

    /** The cookies the page view holds for the address, or null. */
    public String getCookie(String siteUrl) {
        return CookieManager.getInstance().getCookie(siteUrl);
    }

    /** The value of one cookie in a "a=1; b=2" string, or "" when it is not there. */
    public String getCookieValue(String cookies, String name) {
        if (cookies == null) return "";
        for (String part : cookies.split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals(name)) {
                return pair[1];
            }
        }
        return "";
    }

    /** Signed in: the stored session cookies of the current account are given to the page view. */
    public void applyLoggedInSettings() {
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        String cookies = preferences.getString("UserCookie");
        if (!cookies.equals("")) {
            for (String part : cookies.split(";")) {
                CookieManager.getInstance().setCookie(url, part.trim());
            }
            syncCookies();
        }
    }

    /** Signed out: no page of an earlier session comes from the cache. */
    public void applyLoggedOutSettings() {
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    /** The main page: offline, the cached copy is shown. */
    public void applyPrimaryModeSettings() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }
}
