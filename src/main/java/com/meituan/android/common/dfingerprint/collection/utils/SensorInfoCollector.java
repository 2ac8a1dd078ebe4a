/*
 * Records the names and vendors of the default gravity and accelerometer sensors once, when the
 * single instance is created, and captures one light-sensor reading on demand. startLightSensor
 * registers a listener that copies the first event's values, name and vendor into a static
 * SensorData and then unregisters itself. toJsonString serializes that data with nulls included,
 * so every field reads null until an event arrives. The sensor manager, data and listener are
 * static and shared by all callers.
 */
package com.meituan.android.common.dfingerprint.collection.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class SensorInfoCollector {
    /**
     * Set only in the constructor, so startLightSensor does nothing until getInstance has been
     * called with a non-null context.
     */
    private static SensorManager sensorManager;
    private static SensorData sensorData = new SensorData();
    private static SensorValueListener sensorListener = new SensorValueListener();
    private static volatile SensorInfoCollector instance = null;
    private String gravityName;
    private String gravityVendor;
    private String accelerometerName;
    private String accelerometerVendor;

    /**
     * Only the context from the first call is used; contexts passed later are ignored.
     */
    public static SensorInfoCollector getInstance(Context context) {
        if (instance == null) {
            synchronized (SensorInfoCollector.class) {
                if (instance == null) {
                    instance = new SensorInfoCollector(context);
                }
            }
        }

        return instance;
    }

    public void startLightSensor() {
        if (sensorManager != null) {
            Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            // The fastest rate asks for the quickest first reading; the listener unregisters
            // itself after one event.
            sensorManager.registerListener(sensorListener, lightSensor, SensorManager.SENSOR_DELAY_FASTEST);
        }
    }

    /**
     * Names and vendors stay null when the context is null or the device lacks that sensor.
     */
    private SensorInfoCollector(Context context) {
        if (context != null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                Sensor gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
                if (gravitySensor != null) {
                    gravityName = gravitySensor.getName();
                    gravityVendor = gravitySensor.getVendor();
                }
                Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                if (accelerometerSensor != null) {
                    accelerometerName = accelerometerSensor.getName();
                    accelerometerVendor = accelerometerSensor.getVendor();
                }
            }
        }
    }

    public String toJsonString() {
        GsonBuilder b = new GsonBuilder();
        // With nulls serialized, output before any event is
        // {"data":null,"name":null,"vendor":null}.
        b.serializeNulls();
        Gson gson = b.create();
        return gson.toJson(sensorData);
    }

    public String getAccelerometerName() {
        return accelerometerName;
    }

    public String getAccelerometerVendor() {
        return accelerometerVendor;
    }

    public String getGravityName() {
        return gravityName;
    }

    public String getGravityVendor() {
        return gravityVendor;
    }

    private static class SensorValueListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                sensorData.values = event.values;
                sensorData.name = event.sensor.getName();
                sensorData.vendor = event.sensor.getVendor();
            } catch (Exception e) {
                // ignored, the listener is unregistered below
            } finally {
                // Unregistering in finally makes the listener one-shot even when copying the event
                // fails.
                if (sensorManager != null) {
                    sensorManager.unregisterListener(sensorListener);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    static class SensorData {
        @SerializedName("data")
        public float[] values;
        @SerializedName("name")
        public String name = null;
        @SerializedName("vendor")
        private String vendor = null;
    }

}
