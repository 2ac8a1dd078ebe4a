/*
 * Drives inertial (PDR) location tracking through MegrezClient and relays its events to
 * MegrezCallbackDispatcher. start registers the shared pdrListener with the client and starts a
 * one-second poller; the listener caches each received position in latestLocation, and the poller
 * hands getCurrentLocation() to the dispatcher. stop unregisters the same listener, clears the
 * cache and halts the poller. Most operations first check MegrezInitializer.isActive() and do
 * nothing while it is false.
 */
package com.meituan.android.common.locate.megrez;

import android.location.Location;

import com.meituan.android.common.locate.log.LogFlusher;
import com.meituan.android.common.locate.megrez.library.MegrezClient;
import com.meituan.android.common.locate.megrez.library.RequestConfig;
import com.meituan.android.common.locate.megrez.library.model.InertialLocation;
import com.meituan.android.common.locate.megrez.library.request.PdrListener;
import com.meituan.android.common.locate.util.BackgroundExecutor;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.common.locate.util.RepeatTask;

public class MegrezManager {

    public static final String TAG = "MegrezManager ";

    /**
     * Last position delivered to pdrListener; stays null until the first non-null onDataReceive
     * after start, and stop resets it to null.
     */
    private static InertialLocation latestLocation = null;

    /**
     * The same instance is passed to startRequest and stopRequest, so the stop call names the
     * listener that start registered.
     */
    private static PdrListener pdrListener = new PdrListener() {
        @Override
        public void onPdrStart() {
            LogUtils.d(TAG + "onPdrStart");
        }

        @Override
        public void onPdrStop() {
            LogUtils.d(TAG + "onPdrStop");
        }

        @Override
        public void onDataReceive(InertialLocation location) {
            // A null position is ignored, so the previous fix stays cached.
            if (location != null) {
                LogUtils.d(TAG + "onDataReceive" + ":" + location.getLatitude() + "," + location.getLongtitude());
                latestLocation = location;
            }
        }

        @Override
        public void onSoVersion(int soVersion) {
            MegrezCallbackDispatcher.getInstance().onSoVersion(soVersion);
        }
    };

    // 每秒把当前惯导位置分发给监听者
    private static RepeatTask locationPoller = new RepeatTask(BackgroundExecutor.getInstance().getExecutor()).setTask(new Runnable() {
        @Override
        public void run() {
            // Sends null while no position has arrived or when the client is not active.
            MegrezCallbackDispatcher.getInstance().onInertialLocation(getCurrentLocation());
        }
    }).setInterval(1000L);

    public static void addMegrezErrorListener(Object consumer) {
        MegrezClient.Monitor.addErrorListener(consumer);
    }

    public static void removeMegrezErrorListener(Object consumer) {
        MegrezClient.Monitor.removeErrorListener(consumer);
    }

    public synchronized static boolean isReady() {
        return MegrezInitializer.isActive();
    }

    /**
     * Runs a 30-second session from a fixed fix at latitude 50, longitude 50, bearing 0, heading 0
     * and source type 1, then stops it on the background executor.
     */
    public synchronized static void test() {
        Location gpsLocation = new Location("inert");
        gpsLocation.setLatitude(50);
        gpsLocation.setLongitude(50);
        gpsLocation.setBearing(0f);
        MegrezManager.start(gpsLocation, 0, 1);
        BackgroundExecutor.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                MegrezManager.stop("GPS NOTL");
            }
        }, 30000L);
    }

    /**
     * Returns false with no side effects when not ready. Otherwise the dispatcher is told first,
     * then the request is made; the result is the client's answer, while the poller is started
     * regardless of it.
     */
    public synchronized static boolean start(Location gpsLocation, double heading, int sourceType) {
        boolean ret = false;

        if (isReady()) {
            LogUtils.d(TAG + "start");
            MegrezCallbackDispatcher.getInstance().onStart(gpsLocation, heading, sourceType);
            RequestConfig requestConfig = new RequestConfig(false, 500L, new RequestConfig.StartState(gpsLocation, heading, sourceType, 0d));
            ret = MegrezClient.getInstance().startRequest(requestConfig, pdrListener);
            LogUtils.d(MegrezManager.TAG + "start" + ret);
            locationPoller.start();
        }
        return ret;
    }

    /**
     * Returns true whenever ready, independent of what stopRequest does; clearing latestLocation
     * makes getCurrentLocation return null until a new session delivers data.
     */
    public synchronized static boolean stop(String reason) {
        boolean ret = false;

        if (isReady()) {
            MegrezCallbackDispatcher.getInstance().onStop(reason);
            MegrezClient.getInstance().stopRequest(pdrListener);
            latestLocation = null;
            locationPoller.stop();
            ret = true;
        }
        return ret;
    }

    public synchronized static InertialLocation getCurrentLocation() {
        InertialLocation accLoc = null;
        if (isReady()) {
            LogUtils.d(TAG + "getCurrentLocation");
            accLoc = latestLocation;
        }
        return accLoc;
    }

    /**
     * Not synchronized, and gpsLoc must be non-null because its coordinates are read for the log
     * line.
     */
    public static void onPassiveGpsGot(Location gpsLoc) {
        if (isReady()) {
            LogUtils.d(TAG + "onPassiveGpsGot" + ":" + gpsLoc.getLatitude() + "," + gpsLoc.getLongitude());
            MegrezCallbackDispatcher.getInstance().onLocation(gpsLoc);
        }
    }

    public static float getAltitude() {
        float altitude = 0;
        // Read into a local once so the null check and the altitude read see the same object even
        // if the listener or stop replaces the field meanwhile.
        InertialLocation loc = latestLocation;
        if (isReady() && loc != null) {
            altitude = (float) loc.getAltitude();
            LogUtils.d(TAG + "getAltitude" + ":" + altitude);
        }
        // 0 when not ready or no position has been received.
        return altitude;
    }

    /**
     * Always returns true; the outcome of the log call is not reported.
     */
    public static boolean recordLog(String key, String msg) {
        LogFlusher.log(key, msg);
        return true;
    }
}
