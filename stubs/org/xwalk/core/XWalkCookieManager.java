// Stand-in for Crosswalk's XWalkCookieManager (not served here): the WebView's cookie store.
package org.xwalk.core;

import android.webkit.CookieManager;

public class XWalkCookieManager {
	private final CookieManager cookies = CookieManager.getInstance();

	public void setAcceptCookie(boolean accept) {
		cookies.setAcceptCookie(accept);
	}

	@SuppressWarnings("deprecation")
	public void setAcceptFileSchemeCookies(boolean accept) {
		CookieManager.setAcceptFileSchemeCookies(accept);
	}

	public boolean allowFileSchemeCookies() {
		return CookieManager.allowFileSchemeCookies();
	}

	public void setCookie(String url, String value) {
		cookies.setCookie(url, value);
	}

	// The cookies for the url, null when it has none
	public String getCookie(String url) {
		return cookies.getCookie(url);
	}

	public void removeAllCookie() {
		cookies.removeAllCookies(null);
	}

	public void flushCookieStore() {
		cookies.flush();
	}
}
