/*
 * Holds static per-type sensor settings keyed 0 accelerometer, 1 magnetometer, 2 gyroscope and 3
 * pressure, plus the batch size derived from them. Each constructor call writes into the same
 * static SparseArray, so all instances share it.
 */
package com.meituan.android.common.locate.megrez.library.sensor;

import android.hardware.Sensor;
import android.util.SparseArray;

import com.meituan.android.common.locate.megrez.library.model.SensorSettings;

public class SensorConfig {
    private static int frequency = 0;
    private static int frequencyDivisor = 5;
    private static SparseArray<SensorSettings> sensorsByType = new SparseArray<>();

    public SensorConfig(Sensor accelerometer, Sensor gyroscope, Sensor magnetometer, Sensor pressureSensor) {
        initSensors(accelerometer, gyroscope, magnetometer, pressureSensor);
    }

    private boolean initSensors(Sensor accelerometer, Sensor gyroscope, Sensor magnetometer, Sensor pressureSensor) {
        if (accelerometer != null) {
            sensorsByType.put(0, new SensorSettings(10000, accelerometer, true));
        }
        if (gyroscope != null) {
            sensorsByType.put(2, new SensorSettings(10000, gyroscope, true));
        }
        if (magnetometer != null) {
            sensorsByType.put(1, new SensorSettings(20000, magnetometer, true));
        }
        if (pressureSensor != null) {
            // Pressure is added disabled, so it does not count toward the batch size.
            sensorsByType.put(3, new SensorSettings(200000, pressureSensor, false));
        }
        updateFrequency();
        return true;
    }

    // Sum of the enabled sensors' rates, divided to get the number of samples per batch.
    private void updateFrequency() {
        // Example: enabled periods of 10000, 10000 and 20000 µs give 100+100+50 = 250, and 250 / 5
        // = 50 samples per batch; the integer division truncates.
        frequency = 0;
        for (int i = 0; i < sensorsByType.size(); i++) {
            SensorSettings set = sensorsByType.valueAt(i);
            if (set.enabled) {
                frequency += periodToFrequency((long) set.samplingPeriodUs);
            }
        }
        frequency /= frequencyDivisor;
    }

    public SensorSettings getConfig(int type) {
        return sensorsByType.get(type);
    }

    public static SparseArray<SensorSettings> getSensorsByType() {
        // Returns the live shared array, not a copy.
        return sensorsByType;
    }

    private static int periodToFrequency(long period) {
        // Converts microseconds to whole hertz, truncating: 20000 gives 50 and 30000 gives 33.
        return (int) (1.0d / (((float) period) / 1000000.0d));
    }

    public static int getFrequency() {
        return frequency;
    }

    public static int getFrequencyDivisor() {
        return frequencyDivisor;
    }
}
