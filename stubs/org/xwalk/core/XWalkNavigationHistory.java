// Stand-in for Crosswalk's XWalkNavigationHistory (not served here): the WebView's back/forward list.
package org.xwalk.core;

import android.webkit.WebView;

public class XWalkNavigationHistory {
	private final WebView webView;

	XWalkNavigationHistory(WebView webView) {
		this.webView = webView;
	}

	public boolean canGoBack() {
		return webView.canGoBack();
	}

	public void navigate(Direction direction, int steps) {
		webView.goBackOrForward(direction == Direction.BACKWARD ? -steps : steps);
	}

	public enum Direction {
		BACKWARD, FORWARD
	}
}
