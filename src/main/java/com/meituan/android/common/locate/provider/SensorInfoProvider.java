/*
 * Gathers readings from the pressure, motion-detect, stationary-detect, step-counter and
 * step-detector sensors into one shared SensorData record and hands out copies of it. The
 * constructor sorts the sensors that exist into continuous ones, which get a listener on the
 * handler's looper, and one-shot ones, which are re-armed after each trigger on a background
 * executor; sensors that are missing are marked -1. getCurrentSensorData starts listening if
 * needed, fills modelValue from GpsStabilityDetector's last result, and restarts a 15 s task that
 * calls stop(). The motion, stationary and step flags fall back to 0 through their reset tasks,
 * and stop() clears the record and restores the -1 markers.
 */
package com.meituan.android.common.locate.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.meituan.android.common.locate.megrez.library.gps.algo.GpsStabilityDetector;
import com.meituan.android.common.locate.reporter.LocatorPrefs;
import com.meituan.android.common.locate.util.BackgroundExecutor;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.common.locate.util.RepeatTask;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// 用户传感器相关信息, 如步数，是否运动，是否静止和气压海拔高度
public class SensorInfoProvider implements SensorEventListener {
    private Context context;
    private SensorManager sensorManager;
    private Handler handler;

    /**
     * Pressure is always a candidate; the other types are added only when the API level defines
     * them.
     */
    private ArrayList<Integer> sensorTypes = new ArrayList<>();
    private ArrayList<Sensor> continuousSensors = new ArrayList<>();
    private ArrayList<Sensor> oneShotSensors = new ArrayList<>();
    // 需要主动填充默认值的传感器类型
    private ArrayList<Integer> initSensorTypes = new ArrayList<>();
    /**
     * One mutable record shared by the handler thread, the background executor and callers;
     * callers get copies, never this instance.
     */
    private SensorData sensorData = new SensorData();
    /**
     * Created lazily in start() and shared by all one-shot sensors, so stop() can cancel each of
     * them with this one listener.
     */
    private TriggerEventListener triggerListener;
    private boolean started = false;

    public SensorInfoProvider(Context context, Looper looper) {
        this.context = context;
        handler = new Handler(looper);
        // If there is no sensor service the constructor returns here, and start() then refuses
        // because sensorManager is null, so no events ever arrive.
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return;
        }
        sensorTypes.add(Sensor.TYPE_PRESSURE);
        initSensorTypes.add(Sensor.TYPE_ORIENTATION);
        // 运动判别
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sensorTypes.add(Sensor.TYPE_MOTION_DETECT);
        }
        // 动静判别
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sensorTypes.add(Sensor.TYPE_STATIONARY_DETECT);
        }
        // 累计计步
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            sensorTypes.add(Sensor.TYPE_STEP_COUNTER);
        }
        // 计步
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            sensorTypes.add(Sensor.TYPE_STEP_DETECTOR);
        }
        // Orientation only gets this -1 default. It is never looked up or registered below, so the
        // value stays at -1; stop() restores it after clearing the fields.
        for (Integer step : initSensorTypes) {
            resetSensorValue(step);
        }
        for (Integer type : sensorTypes) {
            Sensor sensor = sensorManager.getDefaultSensor(type);
            if (sensor == null) {
                // A value of -1 means the device has no such sensor. stop() restores it after
                // clearing the fields.
                resetSensorValue(type);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                switch (sensor.getReportingMode()) {
                    case Sensor.REPORTING_MODE_ONE_SHOT:
                        LogUtils.d(sensor.getName() + "ONE SHOT");
                        oneShotSensors.add(sensor);
                        break;
                    default:
                        continuousSensors.add(sensor);
                        break;
                }
            }
        }

        // When it runs it sets the motion flag to 0 and stops itself; updateSensorValue calls
        // restart() on every motion event. The stationary and step tasks below follow the same
        // pattern for their own flags.
        motionResetTask = new RepeatTask().setTask(new Runnable() {
            @Override
            public void run() {
                sensorData.isMotion = 0;
                motionResetTask.stop();
                LogUtils.d("SensorInfoProvider ismotion reset");

            }
        }).setDelay(3000);

        stationaryResetTask = new RepeatTask().setTask(new Runnable() {
            @Override
            public void run() {
                sensorData.isStationary = 0;
                stationaryResetTask.stop();
                LogUtils.d("SensorInfoProvider isstationary reset");
            }
        }).setDelay(3000);

        stepResetTask = new RepeatTask().setTask(new Runnable() {
            @Override
            public void run() {
                sensorData.isStep = 0;
                LogUtils.d("SensorInfoProvider stepdetect reset");
                stepResetTask.stop();
            }
        }).setDelay(3000);
    }

    /**
     * Writes the -1 "no such sensor" marker for one type; orientation gets three -1 values and
     * unknown types are ignored.
     */
    private void resetSensorValue(int type) {
        switch (type) {
            case Sensor.TYPE_STEP_DETECTOR:
                sensorData.isStep = -1;
                break;
            case Sensor.TYPE_STATIONARY_DETECT:
                sensorData.isStationary = -1;
                break;
            case Sensor.TYPE_MOTION_DETECT:
                sensorData.isMotion = -1;
                break;
            case Sensor.TYPE_STEP_COUNTER:
                sensorData.stepCount = -1;
                break;
            case Sensor.TYPE_PRESSURE:
                sensorData.altitude = -1f;
                break;
            case Sensor.TYPE_ORIENTATION:
                sensorData.orientation = new float[]{-1f, -1f, -1f};
                break;
            default:
                break;
        }
    }

    private boolean isPermitNaviReport() {
        // A missing preference counts as allowed.
        return LocatorPrefs.getPreferences(context).getBoolean("is_permit_navi_report_sensor", true);
    }

    @SuppressLint("NewApi")
    public boolean start() {
        // Returns false when already running, when there is no sensor service, or when the
        // preference forbids it; getCurrentSensorData ignores this result and still returns data.
        if (started || sensorManager == null || !isPermitNaviReport()) {
            return false;
        }
        LogUtils.d("SensorInfoProvider start");
        for (Sensor sensor : continuousSensors) {
            try {
                if (sensor != null) {
                    // Passing the handler delivers callbacks on the constructor's looper. A
                    // failure is logged per sensor, so the remaining sensors are still registered.
                    sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL, handler);
                }
            } catch (Throwable e) {
                LogUtils.log(e);
            }
        }
        for (Sensor sensor : oneShotSensors) {
            if (sensor != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // 需要 API 18
                triggerListener = triggerListener != null ? triggerListener : new TriggerEventListener() {
                    @Override
                    public void onTrigger(final TriggerEvent event) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            // A one-shot trigger disarms itself after firing, so the value is
                            // stored and the sensor is requested again off the calling thread.
                            BackgroundExecutor.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    updateSensorValue(event.sensor.getType(), event.values);
                                    // Re-arming only while started keeps a trigger that lands
                                    // after stop() from registering the sensor again.
                                    if (started) {
                                        try {
                                            sensorManager.cancelTriggerSensor(triggerListener, event.sensor);
                                        } catch (Throwable e) {
                                            LogUtils.log(e);
                                        }
                                        try {
                                            sensorManager.requestTriggerSensor(triggerListener, event.sensor);
                                        } catch (Throwable e) {
                                            LogUtils.log(e);
                                        }
                                    }
                                }
                            });

                        }
                    }
                };
                try {
                    sensorManager.requestTriggerSensor(triggerListener, sensor);
                } catch (Throwable e) {
                    LogUtils.log(e);
                }
            }
        }
        // Set even if every registration failed, so a later start() returns false until stop()
        // runs.
        started = true;
        return true;
    }

    public synchronized void stop() {
        if (!started) {
            return;
        }
        LogUtils.d("SensorInfoProvider stop");
        if (sensorManager != null) {
            try {
                // One call removes every continuous registration made for this listener.
                sensorManager.unregisterListener(this);
            } catch (Throwable e) {
                LogUtils.log(e);
            }
            if (triggerListener != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                for (Sensor sensor : oneShotSensors) {
                    try {
                        sensorManager.cancelTriggerSensor(triggerListener, sensor);
                    } catch (Throwable e) {
                        LogUtils.log(e);
                    }
                }
            }
        }
        // This nulls every field, then restores the -1 defaults for unsupported sensors. Until new
        // events arrive, the other fields read null.
        sensorData.reset();
        for (Integer type : initSensorTypes) {
            resetSensorValue(type);
        }
        for (Integer type : sensorTypes) {
            // Queried again so the -1 markers match the choices the constructor made.
            if (sensorManager.getDefaultSensor(type) == null) {
                resetSensorValue(type);
            }
        }
        started = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Guards the values[0] reads in updateSensorValue.
        if (event == null || event.values == null || event.values.length == 0) {
            return;
        }
        updateSensorValue(event.sensor.getType(), event.values);
    }

    private void updateSensorValue(int type, float[] values) {
        switch (type) {
            case Sensor.TYPE_STATIONARY_DETECT:
                // Readings are truncated to int, so a reported 1.0 becomes 1.
                sensorData.isStationary = (int) values[0];
                stationaryResetTask.restart();
                LogUtils.d("SensorInfoProvider TYPE_STATIONARY_DETECT" + sensorData.isStationary);
                break;
            case Sensor.TYPE_MOTION_DETECT:
                sensorData.isMotion = (int) values[0];
                motionResetTask.restart();
                LogUtils.d("SensorInfoProvider TYPE_MOTION_DETECT" + sensorData.isMotion);
                break;
            case Sensor.TYPE_STEP_COUNTER:
                // Stores the raw cumulative count as reported, not a difference between readings.
                sensorData.stepCount = (int) values[0];
                break;
            case Sensor.TYPE_STEP_DETECTOR:
                sensorData.isStep = (int) values[0];
                stepResetTask.restart();
                LogUtils.d("SensorInfoProvider TYPE_STEP_DETECTOR" + sensorData.isStep);
                break;
            case Sensor.TYPE_PRESSURE:
                float pressure = values[0];
                // Standard sea-level pressure in hPa. A reading of 1013.25 gives 0 m; a reading of
                // 900 gives about 44330 × (1 − (900/1013.25)^(1/5.255)) ≈ 989 m.
                float seaLevelPressure = 1013.25f;
                float altitude = SensorManager.getAltitude(seaLevelPressure, pressure);
                sensorData.altitude = altitude;
                break;
            case Sensor.TYPE_ORIENTATION:
                // Cloned so later writes into the event array cannot change the stored value;
                // because a new array replaces the old one, copies already handed out keep their
                // values.
                sensorData.orientation = values.clone();
                break;
        }
    }

    // 一段时间后自动停止传感器监听
    private RepeatTask refreshTask = new RepeatTask().setDelay(15000).setTask(new Runnable() {
        @Override
        public void run() {
            // getCurrentSensorData restarts this 15 s task on every call, so listening ends about
            // 15 s after the latest request, and the task stops itself after calling stop().
            stop();
            refreshTask.stop();
        }
    });
    private RepeatTask motionResetTask;
    private RepeatTask stationaryResetTask;
    private RepeatTask stepResetTask;
    public void refreshModelValue() {
        GpsStabilityDetector.LastResult megrezData = GpsStabilityDetector.getLastResult();
        // 10s内判别结果 才属于稳定结果
        if (megrezData != null && System.currentTimeMillis() - megrezData.timestamp < 10000) {
            sensorData.modelValue =  megrezData.value;
        } else {
            sensorData.modelValue =  -1D;
        }
        LogUtils.d("SensorInfoProvider refreshModelValue modelValue:" + (megrezData != null ? String.valueOf(megrezData.value) : "null") + "outputVal:" + sensorData.modelValue);
        sensorData.copy();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * 暴露给外层的方法， 返回给用户最新的传感器数据
     */
    public SensorData getCurrentSensorData() {
        LogUtils.d("SensorInfoProvider getCurrentSensorData");
        try {
            // Only an exception thrown by start() returns null; when start() simply refuses, the
            // current record is still returned.
            start();
        } catch (Throwable e) {
            LogUtils.log(e);
            return null;
        }
        refreshModelValue();
        refreshTask.stop();
        refreshTask.start();
        // The copy is shallow: it shares the orientation array with the live record, which
        // updateSensorValue always replaces rather than writes into.
        return sensorData.copy();
    }

    /**
     * In each field, null means no reading since construction or the last stop(), and -1 means the
     * device lacks that sensor.
     */
    public static class SensorData implements Cloneable {
        public Float altitude;
        public float[] orientation;
        public Integer isStep;
        public Integer isMotion;
        public Integer isStationary;
        public Integer stepCount;
        public Double modelValue;
        @Override
        public Object clone() throws CloneNotSupportedException {
            return copy();
        }

        public void reset() {
            altitude = null;
            orientation = null;
            isStep = null;
            isMotion = null;
            isStationary = null;
            stepCount = null;
            modelValue = null;
        }

        /**
         * putOpt skips null values, so fields without a reading are left out, and orientation is
         * written only when it holds exactly three values. A JSONException, for example from a
         * non-finite number, makes the method return null.
         */
        public JSONObject toJson() {
            JSONObject json = null;
            try {
                json = new JSONObject();
                json.putOpt("altitude", altitude);
                if (orientation != null && orientation.length == 3) {
                    json.putOpt("orientationX", orientation[0]);
                    json.putOpt("orientationY", orientation[1]);
                    json.putOpt("orientationZ", orientation[2]);
                }
                json.putOpt("isMotion", isMotion);
                json.putOpt("isStationary", isStationary);
                json.putOpt("isStep", isStep);
                json.putOpt("stepCount", stepCount);
                json.putOpt("modelValue", modelValue);

            } catch (JSONException e) {
                LogUtils.log(this.getClass(), e);
                json = null;
            }
            return json;
        }

        public SensorData copy(){
            SensorData data = null;
            try {
                // Object.clone copies the field references only; if it throws, the error is logged
                // and null is returned.
                data = (SensorData) super.clone();
            } catch (Throwable e) {
                LogUtils.log(e);
            }
            return data;
        }
    }
}
