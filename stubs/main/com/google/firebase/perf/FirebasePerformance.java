// Stand-in for Firebase Performance: hands out traces that keep their metrics locally; nothing is sent.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {
    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    // Nothing reads a trace's name, so it is not kept.
    public Trace newTrace(String name) {
        return new Trace();
    }
}
