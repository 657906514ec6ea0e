// Stand-in for the app's home-screen promotion ads (an ad service, not rebuilt): it shows no ad.
package com.DaldaNex.V.X.your_Facebook.Productivity.HomePromote;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class HomePromoteAds {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public HomePromoteAds(Activity activity) {
    }

    public Runnable getRunnable() {
        return null;
    }

    public Handler getHandler() {
        return handler;
    }

    public void show() {
    }
}
