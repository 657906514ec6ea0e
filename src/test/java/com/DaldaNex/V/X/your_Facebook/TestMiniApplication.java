package com.DaldaNex.V.X.your_Facebook;

import com.facebook.soloader.SoLoader;

/** Robolectric's test application (found by its name): the host has no native library folder for SoLoader. */
public class TestMiniApplication extends MiniApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
