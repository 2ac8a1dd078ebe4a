package com.meituan.android.common.locate.megrez.library;

import com.meituan.android.common.locate.megrez.library.model.InertialLocation;
import com.meituan.android.common.locate.megrez.library.model.RotatedSensorData;

/**
 * The calls into the native inertial engine (libmegrez, loaded by MegrezJarLoader). Without the
 * library every call throws UnsatisfiedLinkError.
 */
public class NativeStub {
    /** Sets the sensor types and their rates. */
    public static native boolean a(double threshold, int frequencyDivisor, int[] sensorTypes, double[] rates);

    /** Starts dead reckoning from a start state. */
    public static native boolean a(double threshold, InertialLocation start);

    /** Stops dead reckoning. */
    public static native void a(double threshold);

    /** Feeds one sorted batch of samples. */
    public static native boolean a(double[] timestamps, int[] sensorTypes, Object[] values, int count);

    /** The last batch in the earth frame. */
    public static native RotatedSensorData b();

    /** The current dead-reckoned position. */
    public static native InertialLocation c();

    /** The engine's version. */
    public static native int d();
}
