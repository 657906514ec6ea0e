// Stand-in for Crosswalk's XWalkWebResourceResponse (not served here): a response the page is given instead of the network's.
package org.xwalk.core;

import java.io.InputStream;

public class XWalkWebResourceResponse {
	final String mimeType;
	final String encoding;
	final InputStream data;

	XWalkWebResourceResponse(String mimeType, String encoding, InputStream data) {
		this.mimeType = mimeType;
		this.encoding = encoding;
		this.data = data;
	}
}
