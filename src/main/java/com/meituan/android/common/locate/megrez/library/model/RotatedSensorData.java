package com.meituan.android.common.locate.megrez.library.model;

/**
 * The last sensor batch turned into the earth frame by the engine.
 */
public class RotatedSensorData {
    public float[] values;
}
