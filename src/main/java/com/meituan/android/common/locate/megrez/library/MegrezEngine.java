package com.meituan.android.common.locate.megrez.library;

import android.content.Context;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.meituan.android.common.locate.megrez.library.model.InertialLocation;
import com.meituan.android.common.locate.megrez.library.sensor.SensorCollector;

/**
 * Runs the native engine with the motion sensors: started from a fix, it returns dead-reckoned
 * positions until stopped.
 */
public class MegrezEngine {
    private static final MegrezEngine instance = new MegrezEngine();
    private SensorCollector collector;
    private double threshold;

    public static MegrezEngine getInstance() {
        return instance;
    }

    /**
     * Sensor events are read on a thread of their own.
     */
    synchronized SensorCollector init(Context context) {
        if (collector == null) {
            HandlerThread thread = new HandlerThread("megrez-sensor");
            thread.start();
            collector = new SensorCollector(context, thread.getLooper());
            collector.updateNativeSensors(0);
        }
        return collector;
    }

    /**
     * Sensor samples older than the start are not used.
     */
    public synchronized boolean start(double lat, double lng, double alt, double bearing, double accuracy,
                                      double speed) {
        if (collector == null) {
            return false;
        }
        threshold = SystemClock.elapsedRealtimeNanos();
        return collector.start(threshold, new InertialLocation(lat, lng, alt, bearing, accuracy, speed));
    }

    public synchronized void stop() {
        if (collector != null && collector.isRunning()) {
            collector.stop(threshold);
        }
    }

    public synchronized InertialLocation getLocation() {
        return collector != null && collector.isRunning() ? NativeStub.c() : null;
    }
}
