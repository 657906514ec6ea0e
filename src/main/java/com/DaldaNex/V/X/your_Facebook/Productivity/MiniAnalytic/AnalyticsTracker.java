package com.DaldaNex.V.X.your_Facebook.Productivity.MiniAnalytic;

import android.content.Context;
import android.util.Log;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

/**
 * Times the sections of a screen's start with performance traces and logs the app's events.
 */
public class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";
    private String section = "";
    private Trace trace;
    private Trace timer;

    public AnalyticsTracker(Context context) {
    }

    public void startSection(String name) {
        section = name;
    }

    // One trace for the section and one timer beside it, both stopped by the caller
    public void startTimers() {
        trace = FirebasePerformance.startTrace(section + "_Trace");
        timer = FirebasePerformance.startTrace(section + "_Timer");
    }

    public void finishSection() {
        section = "";
    }

    public Trace getTrace() {
        return trace;
    }

    public Trace getTimer() {
        return timer;
    }

    public void logEvent(String screen, String event) {
        Log.d(TAG, screen + ": " + event);
    }
}
