// Stand-in for the app's interstitial-ad service (an ad service, not rebuilt): it loads and shows no ad.
package com.DaldaNex.V.X.your_Facebook.Productivity.Ads;

import android.app.Activity;

public class InterstitialAdManager {
    public static InterstitialAdManager instance;
    public final Banner banner = new Banner();

    public InterstitialAdManager(Activity activity) {
        instance = this;
    }

    public void init() {
    }

    public void preload() {
    }

    public void show() {
    }

    public void showConsentDialog() {
    }

    public void destroy() {
        if (instance == this) {
            instance = null;
        }
    }

    public static class Banner {
        public void destroyAd() {
        }
    }
}
