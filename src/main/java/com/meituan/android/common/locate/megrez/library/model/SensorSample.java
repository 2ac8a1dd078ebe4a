/*
 * Holds one timestamped reading from a motion sensor. The values array is stored as passed and not
 * copied, so later changes by the caller show through.
 */
package com.meituan.android.common.locate.megrez.library.model;

/**
 * One motion sensor reading; sensorType 0 accelerometer, 1 magnetometer, 2 gyroscope.
 */
public class SensorSample {
    public final long timestamp;
    public final int sensorType;
    public final float[] values;

    public SensorSample(long timestamp, int sensorType, float[] values) {
        this.timestamp = timestamp;
        this.sensorType = sensorType;
        this.values = values;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
