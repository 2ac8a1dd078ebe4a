package com.meituan.metrics.traffic;

import android.os.Handler;
import android.os.Looper;

/** Runs the traffic bookkeeping of TrafficManager on its own thread. */
class TrafficHandler extends Handler {
    TrafficHandler(Looper looper) {
        super(looper);
    }
}
