// Stand-in for Firebase Performance's Trace: a trace holding long metrics in memory.
package com.google.firebase.perf.metrics;

import java.util.HashMap;
import java.util.Map;

public class Trace {
    private final Map<String, Long> metrics = new HashMap<>();

    // Nothing reads the trace's timing, so start and stop record none.
    public void start() {
    }

    public void stop() {
    }

    public void putMetric(String metricName, long value) {
        metrics.put(metricName, value);
    }

    public long getLongMetric(String metricName) {
        return metrics.getOrDefault(metricName, 0L);
    }

    public int describeContents() {
        return 0;
    }
}
