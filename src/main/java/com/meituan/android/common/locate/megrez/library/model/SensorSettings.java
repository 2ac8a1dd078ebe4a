package com.meituan.android.common.locate.megrez.library.model;

import android.hardware.Sensor;

/**
 * How one sensor is sampled: its period in microseconds, its rate in Hz and whether it counts
 * towards a batch.
 */
public class SensorSettings {
    public final int samplingPeriodUs;
    public final double rate;
    public final Sensor sensor;
    public final boolean enabled;

    public SensorSettings(int samplingPeriodUs, Sensor sensor, boolean enabled) {
        this.samplingPeriodUs = samplingPeriodUs;
        this.rate = 1000000.0d / samplingPeriodUs;
        this.sensor = sensor;
        this.enabled = enabled;
    }
}
