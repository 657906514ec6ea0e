// Stand-in for Crosswalk's XWalkSettings (not served here): the WebView's settings.
package org.xwalk.core;

import android.webkit.WebSettings;

public class XWalkSettings {
	private final WebSettings settings;

	XWalkSettings(WebSettings settings) {
		this.settings = settings;
	}

	public void setCacheMode(int mode) {
		settings.setCacheMode(mode);
	}

	public void setJavaScriptEnabled(boolean flag) {
		settings.setJavaScriptEnabled(flag);
	}

	public void setBuiltInZoomControls(boolean enabled) {
		settings.setBuiltInZoomControls(enabled);
	}

	@SuppressWarnings("deprecation")
	public void setSaveFormData(boolean save) {
		settings.setSaveFormData(save);
	}

	public void setAllowFileAccess(boolean allow) {
		settings.setAllowFileAccess(allow);
	}

	public void setSupportZoom(boolean support) {
		settings.setSupportZoom(support);
	}

	public void setUserAgentString(String ua) {
		settings.setUserAgentString(ua);
	}

	public void setAllowUniversalAccessFromFileURLs(boolean flag) {
		settings.setAllowUniversalAccessFromFileURLs(flag);
	}
}
