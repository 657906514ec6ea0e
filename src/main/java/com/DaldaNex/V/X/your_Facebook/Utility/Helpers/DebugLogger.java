package com.DaldaNex.V.X.your_Facebook.Utility.Helpers;

import android.util.Log;

/** Writes one debug line to the log when created. */
public class DebugLogger {

    public static final String TAG = "MiniDebug";

    public DebugLogger(String message) {
        Log.d(TAG, message);
    }
}
