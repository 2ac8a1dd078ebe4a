package com.meituan.android.common.locate.megrez.library.flooddetect;

import com.meituan.android.common.locate.megrez.library.model.InertialLocation;
import com.meituan.android.common.locate.megrez.library.sensor.ErrorDispatcher;

/**
 * While a GPS-drive request runs, turns an exception the engine marks on a position into an
 * error that stops the engine.
 */
public class FloodDetector {
    private static final FloodDetector instance = new FloodDetector();
    private volatile boolean running;

    public static FloodDetector getInstance() {
        return instance;
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    public void onLocation(InertialLocation location) {
        if (running && location != null && location.isExceptionHappend()) {
            ErrorDispatcher.reportError(2);
        }
    }
}
