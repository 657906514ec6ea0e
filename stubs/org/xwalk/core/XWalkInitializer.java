// Stand-in for Crosswalk's XWalkInitializer (not served here): the renderer is the system WebView, ready once the device has one.
package org.xwalk.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class XWalkInitializer {
	private final XWalkInitListener listener;
	private final Context context;
	private boolean started;
	private boolean ready;

	public XWalkInitializer(XWalkInitListener listener, Context context) {
		this.listener = listener;
		this.context = context;
	}

	// Starts the initialisation once; the listener hears of it on the main thread. False when already started.
	public boolean initAsync() {
		if (started) return false;
		started = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onXWalkInitStarted();
				if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WEBVIEW)) {
					ready = true;
					listener.onXWalkInitCompleted();
				} else {
					started = false;
					listener.onXWalkInitFailed();
				}
			}
		});
		return true;
	}

	public boolean isXWalkReady() {
		return ready;
	}

	public interface XWalkInitListener {
		void onXWalkInitStarted();

		void onXWalkInitCancelled();

		void onXWalkInitFailed();

		void onXWalkInitCompleted();
	}
}
