// Stand-in for the app's rewarded-ad service (an ad service, not rebuilt): it loads and shows no ad.
package com.DaldaNex.V.X.your_Facebook.Productivity.Ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class RewardedAdManager {
    public static RewardedAdManager instance;
    public final InterstitialAdManager.Banner banner = new InterstitialAdManager.Banner();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RewardedAdManager(Activity activity) {
        instance = this;
    }

    public Runnable getRunnable() {
        return null;
    }

    public Handler getHandler() {
        return handler;
    }

    public void load() {
    }

    public void destroy() {
        if (instance == this) {
            instance = null;
        }
    }
}
