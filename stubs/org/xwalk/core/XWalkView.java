// Stand-in for Crosswalk's XWalkView (not served here): a frame around an android.webkit.WebView that does the rendering.
package org.xwalk.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class XWalkView extends FrameLayout {
	public static final int RELOAD_NORMAL = 0;

	private final WebView webView;
	private XWalkUIClient uiClient;
	private XWalkResourceClient resourceClient;

	public XWalkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		webView = new WebView(context);
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		webView.setWebViewClient(new PageClient());
		webView.setWebChromeClient(new ChooserClient());
	}

	public XWalkSettings getSettings() {
		return new XWalkSettings(webView.getSettings());
	}

	public XWalkNavigationHistory getNavigationHistory() {
		return new XWalkNavigationHistory(webView);
	}

	public void setUIClient(XWalkUIClient client) {
		uiClient = client;
	}

	public void setResourceClient(XWalkResourceClient client) {
		resourceClient = client;
	}

	// Loads the url, or the content given with the url as its base
	public void load(String url, String content) {
		if (content == null || content.isEmpty()) {
			if (url != null && !url.isEmpty()) webView.loadUrl(url);
		} else {
			webView.loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
		}
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	/**
	 * Crosswalk bypasses the cache for RELOAD_IGNORE_CACHE, but this stub ignores the mode, so
	 * every reload is a normal WebView reload.
	 */
	public void reload(int mode) {
		webView.reload();
	}

	public void onDestroy() {
		removeView(webView);
		webView.destroy();
	}

	private class PageClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return resourceClient != null && resourceClient.shouldOverrideUrlLoading(XWalkView.this, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (resourceClient != null) resourceClient.onLoadStarted(XWalkView.this, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (resourceClient == null) return;
			// Crosswalk reports each frame's loaded document, but here this runs once per finished
			// page, with frame id 0, just before onLoadFinished.
			resourceClient.onDocumentLoadedInFrame(XWalkView.this, 0);
			resourceClient.onLoadFinished(XWalkView.this, url);
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			if (resourceClient != null) resourceClient.doUpdateVisitedHistory(XWalkView.this, url, isReload);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if (resourceClient != null) resourceClient.onReceivedLoadError(XWalkView.this, errorCode, description, failingUrl);
		}
	}

	private class ChooserClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (resourceClient != null) resourceClient.onProgressChanged(XWalkView.this, newProgress);
		}

		@Override
		public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
			if (uiClient == null) return false;
			String[] types = params.getAcceptTypes();
			uiClient.openFileChooser(XWalkView.this, new ValueCallback<Uri>() {
				@Override
				public void onReceiveValue(Uri value) {
					filePathCallback.onReceiveValue(value == null ? null : new Uri[]{value});
				}
			}, types.length > 0 ? types[0] : "", params.isCaptureEnabled() ? "true" : "");
			return true;
		}

		// Called by the WebView of Android 4.1 to 4.3 (hidden API)
		public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
			if (uiClient != null) uiClient.openFileChooser(XWalkView.this, uploadFile, acceptType, capture);
			else uploadFile.onReceiveValue(null);
		}
	}
}
