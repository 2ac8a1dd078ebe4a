package com.meituan.android.common.locate.util;

/**
 * Adds sensor readings to fixes; its sensors can be paused and resumed.
 */
public abstract class SensorAppender {
    private boolean paused;

    public abstract void startSensors();

    public abstract void stopSensors();

    public abstract String getAppenderName();

    protected void pauseSensors() {
        paused = true;
        stopSensors();
        LogUtils.d(getAppenderName() + "pause");
    }

    /**
     * Starts the sensors again only after a pause.
     */
    protected void resumeSensors() {
        if (paused) {
            paused = false;
            startSensors();
            LogUtils.d(getAppenderName() + "resume");
        }
    }
}
