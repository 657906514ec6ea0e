// Stand-in for Firebase Performance's Trace: it times the span and logs it; nothing is uploaded.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

public class Trace {

    private final String name;
    private long startMillis = -1;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startMillis = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (startMillis >= 0) {
            Log.d("Trace", name + ": " + (SystemClock.elapsedRealtime() - startMillis) + " ms");
            startMillis = -1;
        }
    }
}
