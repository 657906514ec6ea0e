package com.DaldaNex.V.X.your_Facebook.Utility.Helpers;

import android.util.Log;

/** Writes one debug line, a name and its value, to the log when created. */
public class DebugValueLogger {

    public DebugValueLogger(String name, String value) {
        Log.d(DebugLogger.TAG, name + value);
    }
}
