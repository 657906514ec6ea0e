// Stand-in for Firebase Performance's entry class: the served SDK needs AndroidX, which this support-library app does not have.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {

    /** Creates and starts a trace of that name. */
    public static Trace startTrace(String name) {
        Trace trace = new Trace(name);
        trace.start();
        return trace;
    }
}
