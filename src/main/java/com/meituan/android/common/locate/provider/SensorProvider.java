/*
 * Judges stillness from accelerometer samples. onSensorChanged records the largest change in
 * acceleration magnitude between consecutive samples. appendSensorInfo writes that maximum into a
 * request, and appendStateInfo writes a still flag and then resets the maximum. start must be
 * called for samples to arrive. An appendSensorInfo made after appendStateInfo writes 0.
 */
package com.meituan.android.common.locate.provider;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the location server whether the device is still, from the accelerometer.
 */
public class SensorProvider implements SensorEventListener {
    private final SensorManager sensorManager;
    /**
     * -1 marks that no sample has arrived yet, since a magnitude is never negative.
     */
    private volatile float lastMagnitude = -1;
    private volatile float maxDelta;

    public SensorProvider(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start() {
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    public void appendSensorInfo(JSONObject holder) throws JSONException {
        holder.put("acc_delta", maxDelta);
    }

    public void appendStateInfo(JSONObject holder) throws JSONException {
        // Still means at least one sample has arrived and no step between samples reached 0.5:
        // steps of 0.1 and 0.3 give 1, one of 0.6 gives 0. The reset starts a new window for the
        // next request.
        holder.put("still", lastMagnitude >= 0 && maxDelta < 0.5f ? 1 : 0);
        maxDelta = 0;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] v = event.values;
        // The vector's length does not depend on how the device is held, so only changes in total
        // force move the delta.
        float magnitude = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        if (lastMagnitude >= 0) {
            maxDelta = Math.max(maxDelta, Math.abs(magnitude - lastMagnitude));
        }
        lastMagnitude = magnitude;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
