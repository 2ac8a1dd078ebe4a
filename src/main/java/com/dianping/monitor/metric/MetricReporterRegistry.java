/*
 * Process-wide singleton keeping weak references to registered reporters, so flushAll asks each
 * still-reachable reporter to flush. Register and flushAll synchronize on the registry; cleared
 * references are skipped but stay in the list.
 */
package com.dianping.monitor.metric;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MetricReporterRegistry {
    private static MetricReporterRegistry INSTANCE = new MetricReporterRegistry();

    public static MetricReporterRegistry getInstance() {
        return INSTANCE;
    }

    private final List<WeakReference<MetricReporter>> listeners = new ArrayList();

    private MetricReporterRegistry() {
    }

    /**
     * No duplicate check: registering the same reporter twice makes flushAll call its flush twice.
     */
    public void register(MetricReporter MetricReporter) {
        synchronized (this) {
            listeners.add(new WeakReference<MetricReporter>(MetricReporter));
        }
    }

    public void flushAll() {
        synchronized (this) {
            for (WeakReference<MetricReporter> weakListener : listeners) {
                MetricReporter listener = weakListener.get();
                if (listener != null) {
                    listener.flush();
                }
            }
        }
    }
}
