// Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf): the real SDK needs a live Firebase project.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {

    public static Trace startTrace(String name) {
        Trace trace = new Trace(name);
        trace.start();
        return trace;
    }
}
