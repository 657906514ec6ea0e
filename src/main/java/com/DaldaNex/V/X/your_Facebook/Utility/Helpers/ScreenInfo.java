/*
 * Reads the screen height in pixels from the context's display metrics, which follow the current
 * orientation.
 */
package com.DaldaNex.V.X.your_Facebook.Utility.Helpers;

import android.content.Context;

/** Size of the screen in pixels. */
public class ScreenInfo {

    private final Context context;

    public ScreenInfo(Context context) {
        this.context = context;
    }

    public int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
