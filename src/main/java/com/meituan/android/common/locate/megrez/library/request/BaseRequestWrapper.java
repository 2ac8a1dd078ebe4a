/*
 * Base for inertial location requests: it owns a repeating timer that polls the scheduler for a
 * location and hands non-null results to the listener. start and stop are idempotent and run the
 * subclass onStart and onStop hooks only on a real state change. Subclasses decide when to call
 * registerWithManager and startTimer; registration is what lets the scheduler keep its engine
 * running. handleError runs the subclass cleanup before the listener is told of the error.
 */
package com.meituan.android.common.locate.megrez.library.request;

import com.meituan.android.common.locate.megrez.library.RequestConfig;
import com.meituan.android.common.locate.megrez.library.model.InertialLocation;
import com.meituan.android.common.locate.megrez.library.utils.MegrezLog;
import com.meituan.android.common.locate.megrez.library.utils.RepeatTimer;

public abstract class BaseRequestWrapper {

    private boolean started;

    private InertialLocationListener listener;
    private RequestConfig config;
    private RequestScheduler manager;
    protected RepeatTimer timer;

    private int reportCount = 0;

    public BaseRequestWrapper(RequestScheduler manager, InertialLocationListener listener, RequestConfig config) {

        started = false;
        this.listener = listener;
        this.config = config;
        this.manager = manager;

        // The interval is read once from the config given here, so a later setConfig does not
        // change it.
        timer = new RepeatTimer()
                .setInterval(config.getInterval())
                .setTask(new Runnable() {
                    @Override
                    public void run() {

                        final InertialLocation loc = fetchLocation();
                        logReport(loc);
                        // Null ticks are logged but never delivered to the listener.
                        if (loc!=null) {
                            BaseRequestWrapper.this.listener.onLocationChanged(loc);
                        }
                    }
                });
    }

    public final void start() {
        if (!started) {
            onStart();
            started = true;
        }
    }

    public final void stop() {
        if (started) {
            onStop();
            started = false;
        }
    }

    public final void handleError(int errorType) {
        MegrezLog.log("BaseRequestWrapper onInnerErrorHappend");
        onError(errorType);
        listener.onError(errorType);
    }

    public InertialLocationListener getListener() {
        return listener;
    }

    public RequestConfig getConfig() {
        return config;
    }

    protected void setConfig(RequestConfig cfg) {
        this.config = cfg;
    }

    protected InertialLocation fetchLocation() {
        return manager.getLocation();
    }

    protected void registerWithManager() {

        // A failing listener callback is only logged, so the scheduler registration below still
        // happens.
        try {
            listener.onStarted();
        } catch (Throwable t) {
            MegrezLog.log(t);
        }
        manager.registerRequest(this);
    }

    protected void unregisterFromManager() {

        // Mirrors registerWithManager: the listener hears onStopped before the scheduler drops
        // this request.
        try {
            listener.onStopped();
        } catch (Throwable t) {
            MegrezLog.log(t);
        }
        manager.unregisterRequest(this);
    }

    protected void startTimer() {
        timer.startNow();
    }

    protected void stopTimer() {
        timer.stop();
    }

    protected abstract void onStart();

    protected abstract void onStop();

    protected abstract void  onError(int errType);
    private void logReport(InertialLocation location) {
        if (reportCount == 0) {
            if (location == null) {
                MegrezLog.log("BaseRequestWrapper report out loc lat:null");
            } else {
                MegrezLog.log("BaseRequestWrapper report out loc lat:" + location.getLatitude() + " lng:" + location.getLongtitude() + " motiontype:" + location.getMotionType() + "exception:" + location.isExceptionHappend());
            }
        }
        // Counts 1, 2, 0, so only every third report is logged, starting with the first.
        reportCount = ++reportCount % 3;
    }
}
