/*
 * Gatekeeper the host uses to run PDR requests on the inertial engine. init stores the executor,
 * sets up the sensor engine and probes the native library. Only when both succeed does it mark the
 * client available, and startRequest refuses every request until then. Each PdrListener gets one
 * relay InertialLocationListener, kept in a map so that stopRequest can find that relay and remove
 * it from InertialLocator. Monitor exposes the engine version and forwards engine errors to host
 * callbacks.
 */
package com.meituan.android.common.locate.megrez.library;

import android.content.Context;

import com.meituan.android.common.locate.megrez.library.model.InertialLocation;
import com.meituan.android.common.locate.megrez.library.request.InertialLocationListener;
import com.meituan.android.common.locate.megrez.library.request.PdrListener;
import com.meituan.android.common.locate.megrez.library.sensor.ErrorDispatcher;
import com.meituan.android.common.locate.megrez.library.utils.MegrezLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Host-side entry of the inertial library: set up once, then start and stop PDR requests.
 */
public class MegrezClient {
    private static volatile MegrezClient instance;
    /**
     * Set true only at the end of a successful init and never reset here; it is volatile so that
     * isAvailable sees it from any thread.
     */
    private static volatile boolean available;
    private static boolean debug;
    private static MegrezLog.LogListener logListener;
    private static ExecutorService executor;

    /**
     * Keyed by the host's listener and guarded by this instance's lock through the synchronized
     * startRequest and stopRequest.
     */
    private final Map<PdrListener, InertialLocationListener> requests = new HashMap<>();

    public static MegrezClient getInstance() {
        if (instance == null) {
            synchronized (MegrezClient.class) {
                if (instance == null) {
                    instance = new MegrezClient();
                }
            }
        }
        return instance;
    }

    public static void configure(boolean debugMode, MegrezLog.LogListener listener) {
        debug = debugMode;
        logListener = listener;
    }

    /**
     * Needs accelerometer, gyroscope and magnetometer, and an engine built for this CPU.
     */
    public static synchronized void init(Context context, ExecutorService executorService)
            throws SensorIncompleteException, UnsupportedArchException {
        executor = executorService;
        // The engine builds its sensor collector only once, so a repeated init reuses it and only
        // checks the sensors again.
        if (!MegrezEngine.getInstance().init(context.getApplicationContext()).hasRequiredSensors()) {
            throw new SensorIncompleteException();
        }
        try {
            // The native call is the probe: if the engine is not loaded or not built for this CPU,
            // the link error becomes UnsupportedArchException and available stays false.
            NativeStub.d();
        } catch (UnsatisfiedLinkError e) {
            throw new UnsupportedArchException();
        }
        available = true;
    }

    public static boolean isAvailable() {
        return available;
    }

    public synchronized boolean startRequest(RequestConfig config, final PdrListener listener) {
        // A listener that is already registered is refused, so one listener never has two relays.
        if (!available || requests.containsKey(listener)) {
            return false;
        }
        InertialLocationListener relay = new InertialLocationListener() {
            @Override
            public void onStarted() {
                listener.onPdrStart();
                // Right after the start, the listener also gets the engine version, or -1 if the
                // native call fails.
                listener.onSoVersion(Monitor.getSoVersion());
            }

            @Override
            public void onStopped() {
                listener.onPdrStop();
            }

            @Override
            public void onLocationChanged(InertialLocation location) {
                listener.onDataReceive(location);
            }

            @Override
            public void onError(int errorType) {
                // Request errors are only logged and are not passed on to the PdrListener.
                MegrezLog.log("MegrezClient request error " + errorType);
            }
        };
        // The map entry is the only handle stopRequest has on this anonymous relay.
        requests.put(listener, relay);
        InertialLocator.getInstance().requestUpdates(config, relay);
        return true;
    }

    public synchronized void stopRequest(PdrListener listener) {
        InertialLocationListener relay = requests.remove(listener);
        // An unknown or already stopped listener leaves everything unchanged.
        if (relay != null) {
            InertialLocator.getInstance().removeUpdates(relay);
        }
    }

    public static class Monitor {
        /**
         * -1 when the engine cannot tell.
         */
        public static int getSoVersion() {
            try {
                // The same native call init uses as its probe; any Throwable, including
                // UnsatisfiedLinkError, maps to -1.
                return NativeStub.d();
            } catch (Throwable e) {
                return -1;
            }
        }

        public static void setErrorCallback(final LogInfoProvider.ErrorCallback callback) {
            // Wraps each integer error code into the text "megrez error <code>" for the host's
            // callback.
            ErrorDispatcher.addErrorListener(new ErrorDispatcher.ErrorListener() {
                @Override
                public void onError(int code) {
                    callback.onError("megrez error " + code);
                }
            });
        }

        /**
         * The object is called back through its onNewErrorHappended(int).
         */
        public static boolean addErrorListener(Object listener) {
            return ErrorDispatcher.addListener(listener);
        }

        public static boolean removeErrorListener(Object listener) {
            return ErrorDispatcher.removeListener(listener);
        }
    }

    public static class SensorIncompleteException extends Exception {
    }

    public static class UnsupportedArchException extends Exception {
    }
}
