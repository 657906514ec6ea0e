// Stand-in for Firebase Performance Monitoring's Trace: measures the time between start() and stop() and keeps it here.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;

public class Trace {
    private final String name;
    private long startTime = -1;
    private long duration = -1;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (startTime >= 0 && duration < 0) {
            duration = SystemClock.elapsedRealtime() - startTime;
        }
    }
}
