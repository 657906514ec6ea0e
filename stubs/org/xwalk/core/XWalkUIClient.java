// Stand-in for Crosswalk's XWalkUIClient (not served here): the file-chooser hook of an XWalkView.
package org.xwalk.core;

import android.net.Uri;
import android.webkit.ValueCallback;

public class XWalkUIClient {
	public XWalkUIClient(XWalkView view) {
	}

	// Default: no file is chosen
	public void openFileChooser(XWalkView view, ValueCallback<Uri> uploadFile, String acceptType, String capture) {
		uploadFile.onReceiveValue(null);
	}
}
