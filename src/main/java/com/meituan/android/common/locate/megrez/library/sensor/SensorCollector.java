/*
 * Ties the device's motion and pressure sensors to a native processing session. The constructor
 * looks up the default sensors and builds the per-type sampling config. start opens a native
 * session, registers one InertialSensorListener on the handler's looper for each available sensor
 * and resets its buffer, and stop undoes these steps. updateNativeSensors sends per-type rates to
 * native code separately, and pressure can be registered on its own through the shared pressure
 * listener.
 */
package com.meituan.android.common.locate.megrez.library.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.meituan.android.common.locate.megrez.library.NativeStub;
import com.meituan.android.common.locate.megrez.library.model.InertialLocation;
import com.meituan.android.common.locate.megrez.library.model.SensorSettings;
import com.meituan.android.common.locate.megrez.library.utils.MegrezLog;

public class SensorCollector {
    private Sensor accelerometer;
    private Sensor gyroscope;
    private InertialSensorListener sensorListener;
    private Sensor magnetometer;
    private Handler handler;
    private Sensor pressureSensor;

    private SensorManager sensorManager;
    private SensorConfig sensorConfig;
    private boolean running;
    private boolean sensorsPaused;

    public SensorCollector(Context context, Looper looper) {
        this.sensorsPaused = false;
        this.running = false;
        this.handler = new Handler(looper);
        // "sensor" is the platform's sensor service name. A missing manager fails construction
        // here rather than in later calls.
        this.sensorManager = (SensorManager) context.getSystemService("sensor");
        if (this.sensorManager == null) {
            throw new RuntimeException("cannot obtain SensorManager Object");
        }
        // Any default sensor is null on a device without it. Null sensors are skipped at
        // registration, but start requires the first three.
        this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.gyroscope = this.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        this.magnetometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        this.pressureSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        this.sensorConfig = new SensorConfig(this.accelerometer, this.gyroscope, this.magnetometer, this.pressureSensor);
        this.sensorListener = new InertialSensorListener();
    }

    public synchronized boolean updateNativeSensors(double threshold) {
        boolean updated;
        updated = false;
        if (this.sensorConfig != null) {
            // The settings come from static state on SensorConfig; this instance's field only
            // gates the call.
            SparseArray<SensorSettings> sensorSettings = SensorConfig.getSensorsByType();
            if (sensorSettings != null) {
                int[] sensorTypes = new int[sensorSettings.size()];
                double[] rates = new double[sensorSettings.size()];
                // Flattens the SparseArray into two arrays in key order, so rates[i] belongs to
                // sensorTypes[i]. When no settings exist, false is returned without calling native
                // code.
                for (int i = 0; i < sensorSettings.size(); i++) {
                    int sensorType = sensorSettings.keyAt(i);
                    sensorTypes[i] = sensorType;
                    rates[i] = sensorSettings.get(sensorType).rate;
                }
                updated = NativeStub.a(threshold, SensorConfig.getFrequencyDivisor(), sensorTypes, rates);
            }
        }
        return updated;
    }

    public synchronized boolean start(double threshold, InertialLocation inertialLocation) {
        boolean ok = false;
        ErrorDispatcher.reset();
        MegrezLog.log("sensorcore start" + threshold + " lat:" + inertialLocation.getLatitude() + " lng:" + inertialLocation.getLongtitude() + "heading" + inertialLocation.getHeading() + "cep" + inertialLocation.getCep() + "speed" + inertialLocation.getSpeed());
        // The native session starts first. If it fails or a required sensor is absent, nothing is
        // registered, running keeps its previous value and false is returned.
        boolean started = NativeStub.a(threshold, inertialLocation);
        if (started && hasRequiredSensors()) {
            ok = started;
            if (!this.sensorsPaused) {
                // While paused, sensors stay unregistered, yet the session still counts as
                // started.
                ok &= registerSensors();
            }
            // Clears buffered samples and arms the discard of the first full batch for the new
            // session.
            this.sensorListener.startCollecting(threshold);
            this.running = true;
        }
        return ok;
    }

    public synchronized void stop(double threshold) {
        // Unregistering the inertial listener drops every sensor registered with it, including
        // pressure from registerSensors. A separate registerPressure registration stays.
        if (!(this.sensorsPaused || this.sensorManager == null)) {
            this.sensorManager.unregisterListener(this.sensorListener);
        }
        // Discards a partial batch so that the next start begins empty.
        this.sensorListener.clearSamples();
        NativeStub.a(threshold);
        ErrorDispatcher.reset();
        this.running = false;
    }

    public boolean isRunning() {
        return this.running;
    }

    public boolean registerPressure() {
        if (this.pressureSensor == null || this.sensorManager == null) {
            return false;
        }
        try {
            // Uses the shared holder listener rather than the inertial one, so altitude updates
            // run independently of start and stop. False comes only when the sensor or manager is
            // missing, and a thrown registration is logged.
            this.sensorManager.registerListener(PressureSensorHolder.getListener(), this.pressureSensor, this.sensorConfig.getConfig(3).samplingPeriodUs, this.handler);
            return true;
        } catch (Throwable t) {
            MegrezLog.log(t);
            return true;
        }
    }

    public boolean unregisterPressure() {
        if (this.pressureSensor == null || this.sensorManager == null) {
            return false;
        }
        try {
            this.sensorManager.unregisterListener(PressureSensorHolder.getListener());
            return true;
        } catch (Throwable t) {
            MegrezLog.log(t);
            return true;
        }
    }

    /**
     * Each available sensor uses the sampling period from the config slot that matches its type
     * code, with 3 for pressure. Missing sensors are skipped silently, so the result only reflects
     * whether a manager exists.
     */
    private boolean registerSensors() {
        if (this.sensorManager == null) {
            return false;
        }
        if (this.accelerometer != null) {
            this.sensorManager.registerListener(this.sensorListener, this.accelerometer, this.sensorConfig.getConfig(0).samplingPeriodUs, this.handler);
        }
        if (this.gyroscope != null) {
            this.sensorManager.registerListener(this.sensorListener, this.gyroscope, this.sensorConfig.getConfig(2).samplingPeriodUs, this.handler);
        }
        if (this.magnetometer != null) {
            this.sensorManager.registerListener(this.sensorListener, this.magnetometer, this.sensorConfig.getConfig(1).samplingPeriodUs, this.handler);
        }
        if (this.pressureSensor != null) {
            this.sensorManager.registerListener(this.sensorListener, this.pressureSensor, this.sensorConfig.getConfig(3).samplingPeriodUs, this.handler);
        }
        return true;
    }

    public boolean hasRequiredSensors() {
        // Pressure is optional, but these three must all exist for start to proceed.
        return this.gyroscope != null && this.accelerometer != null && this.magnetometer != null;
    }
}
