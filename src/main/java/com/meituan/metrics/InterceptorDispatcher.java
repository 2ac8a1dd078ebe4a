/*
 * Fans each recorded or reported metric out to every registered interceptor, in the order they
 * were added. Null interceptors are skipped and null models are ignored.
 */
package com.meituan.metrics;

import com.meituan.metrics.interceptor.Interceptor;
import com.meituan.metrics.model.MetricsModel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InterceptorDispatcher implements Interceptor {

    /**
     * The copy-on-write list lets interceptors be added while another thread is dispatching: each
     * loop walks a snapshot, so it never throws ConcurrentModificationException.
     */
    private final List<Interceptor> interceptors = new CopyOnWriteArrayList<>();

    public void addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
    }

    @Override
    public void onRecord(MetricsModel metricsData) {
        if (interceptors == null || metricsData == null) {
            return;
        }
        for (Interceptor t : interceptors) {
            if (t != null) {
                t.onRecord(metricsData);
            }
        }
    }

    @Override
    public void onReport(MetricsModel metricsData) {
        if (interceptors == null || metricsData == null) {
            return;
        }
        for (Interceptor t : interceptors) {
            if (t != null) {
                t.onReport(metricsData);
            }
        }
    }
}
