/*
 * Singleton that adds a compass heading, in degrees, to a Location's extras under the key
 * "heading". A nested reader keeps the latest accelerometer and magnetometer samples and computes
 * the azimuth on demand via the platform rotation matrix and orientation calls. startSensors and
 * stopSensors register and unregister those listeners, guarded by the active flag so repeated
 * calls have no effect. suspend and resume delegate to the base class's pause and resume methods.
 */
package com.meituan.android.common.locate.provider;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;

import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.common.locate.util.SensorAppender;

public class HeadingAppender extends SensorAppender {

    private static HeadingAppender instance = null;
    private Location lastLocation = null;
    private boolean active = false;
    /**
     * Built once, with the provider context, when the singleton is created.
     */
    private SensorHeadingReader sensorReader = new SensorHeadingReader(ContextProvider.getContext());

    private HeadingAppender() {
    }

    public static synchronized HeadingAppender getInstance() {
        if (instance == null) {
            instance = new HeadingAppender();
        }
        return instance;
    }

    @Override
    public void stopSensors() {
        if (active) {
            active = false;
            sensorReader.stop();
        }
    }

    @Override
    public void startSensors() {
        if (!active) {
            active = true;
            sensorReader.start();
        }
    }

    public void addHeadingToLocation(Location location) {
        if (location != null) {
            Bundle bundle = location.getExtras();
            if (bundle == null) {
                bundle = new Bundle();
            }
            // The heading is recomputed at this moment from the newest samples; other extras
            // already on the location are kept.
            bundle.putFloat("heading", getCurrentHeading());
            // setExtras copies the bundle, so it is set after the put
            location.setExtras(bundle);
        }
    }

    /**
     * 停止获取方向信息
     */
    public synchronized void suspend() {
        super.pauseSensors();
    }

    /**
     * 获取当前位置的方向
     */
    public synchronized float getCurrentHeading() {
        // If no new rotation matrix can be formed, this returns the last computed heading, or 0
        // before any success, since the orientation array starts zeroed.
        float heading = sensorReader.getHeading();
        LogUtils.d("GearsHeadingForceAppender getCurrentHeading,use raw sensor result");
        return heading;
    }

    /**
     * 打开传感器，再次获取方向信息
     */
    public synchronized void resume() {
        super.resumeSensors();
    }

    @Override
    public String getAppenderName() {
        return "GearsHeadingForceAppender ";
    }

    public static float toDegrees(float rad_angle) {
        // Radians to degrees, e.g. π/2 gives 90.
        return (float) (180.0F * rad_angle / Math.PI);
    }

    private static class SensorHeadingReader {

        private SensorManager sensorManager;
        private Sensor accelerometer;
        private Sensor magnetometer;
        private float[] gravity;
        private float[] geomagnetic;
        /**
         * Rotation matrix buffer; getRotationMatrix accepts this 16-element (4x4) form, which
         * getOrientation also reads.
         */
        private float inR[] = new float[16];
        private float orientation[] = new float[3];
        private boolean started = false;
        private SensorEventListener sensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                if (event != null) {
                    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                        // Copied because the framework may reuse the event's values array for
                        // later events.
                        gravity = event.values.clone();
                    } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                        geomagnetic = event.values.clone();
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };

        public SensorHeadingReader(Context context) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            this.accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            this.magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }

        public boolean start() {
            boolean isSucc = true;
            if (!started) {
                // If the device lacks either sensor, nothing is registered, started stays false
                // and start returns false, so stop later does nothing.
                if (accelerometer == null || magnetometer == null) {
                    isSucc = false;
                } else {
                    if (accelerometer != null) {
                        // 20000 is a sampling period in microseconds, i.e. about 50 samples per
                        // second.
                        sensorManager.registerListener(sensorListener, accelerometer,
                                20000);
                    }
                    if (magnetometer != null) {
                        sensorManager.registerListener(sensorListener, magnetometer,
                                20000);
                    }
                    started = true;
                }
            }
            return isSucc;
        }

        public void stop() {
            if (started) {
                // Removes this listener from both sensors in one call.
                sensorManager.unregisterListener(sensorListener);
                started = false;
            }
        }

        private boolean updateOrientation() {
            if (gravity != null && geomagnetic != null &&
                    SensorManager.getRotationMatrix(inR, null, gravity, geomagnetic)) {
                SensorManager.getOrientation(inR, orientation);
                return true;
            }
            return false;
        }

        public float getHeading() {
            // The result is ignored; on failure getHeading falls back to the last stored
            // orientation.
            updateOrientation();
            if (orientation == null) {
                return 0;
            } else {
                // orientation[0] is the azimuth in radians from -π to π, so the heading lies
                // between -180 and 180, unlike the 0 to 360 range of Location bearings.
                return toDegrees(orientation[0]);
            }
        }
    }
}
