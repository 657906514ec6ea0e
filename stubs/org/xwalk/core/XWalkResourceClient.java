// Stand-in for Crosswalk's XWalkResourceClient (not served here): the page-load callbacks of an XWalkView.
package org.xwalk.core;

import java.io.InputStream;

public class XWalkResourceClient {
	public XWalkResourceClient(XWalkView view) {
	}

	public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
		return false;
	}

	public void onLoadStarted(XWalkView view, String url) {
	}

	public void onProgressChanged(XWalkView view, int progressInPercent) {
	}

	public void onDocumentLoadedInFrame(XWalkView view, long frameId) {
	}

	public void doUpdateVisitedHistory(XWalkView view, String url, boolean isReload) {
	}

	public void onLoadFinished(XWalkView view, String url) {
	}

	public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
	}

	public XWalkWebResourceResponse createXWalkWebResourceResponse(String mimeType, String encoding, InputStream data) {
		return new XWalkWebResourceResponse(mimeType, encoding, data);
	}
}
