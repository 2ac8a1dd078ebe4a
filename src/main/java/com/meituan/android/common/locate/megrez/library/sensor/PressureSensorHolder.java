/*
 * Holds the latest barometer-derived altitude in a static field. One shared listener updates it,
 * fed both by the inertial listener and by direct pressure registration.
 */
package com.meituan.android.common.locate.megrez.library.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class PressureSensorHolder {
    /**
     * -1000 marks that no reading has arrived yet. getPressure returns altitude in metres, not
     * pressure.
     */
    private static float pressure = -1000.0f;
    private static SensorEventListener listener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {
            if (event != null && event.sensor.getType() == Sensor.TYPE_PRESSURE) {
                PressureSensorHolder.pressure = PressureSensorHolder.toAltitude(event.values[0]);
            }
        }
    };

    public static SensorEventListener getListener() {
        return listener;
    }

    public static float getPressure() {
        return pressure;
    }

    // Barometric formula: pressure in hPa to altitude in metres above sea level.
    private static float toAltitude(float pH) {
        float P0 = 1013.25f;
        // Example: 900 hPa gives a ratio of 0.888, which raised to about 0.19 is 0.978, so the
        // altitude is about 990 m. 1013.25 hPa gives 0.
        return 44330.0f * (1.0f - ((float) Math.pow((double) (pH / P0), 0.19029495120048523)));
    }
}
