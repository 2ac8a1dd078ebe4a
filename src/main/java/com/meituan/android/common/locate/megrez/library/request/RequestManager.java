/*
 * Keeps every added request and the subset currently registered, and runs one shared EngineProxy
 * for them. Registering and unregistering pair acquire and release on a reference counter. The
 * counter's onStart starts the engine from the first request config with valid coordinates, and
 * its onStop stops the engine. Engine errors come back through notifyError, which runs each
 * registered request's error handling. Public methods that touch the lists are synchronized on
 * this instance.
 */
package com.meituan.android.common.locate.megrez.library.request;

import com.meituan.android.common.locate.megrez.library.RequestConfig;
import com.meituan.android.common.locate.megrez.library.model.InertialLocation;
import com.meituan.android.common.locate.megrez.library.sensor.ErrorDispatcher;
import com.meituan.android.common.locate.megrez.library.utils.MegrezLog;
import com.meituan.android.common.locate.megrez.library.utils.ReferenceCounter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RequestManager implements RequestScheduler {

    private ReferenceCounter callback = new ReferenceCounter() {

        @Override
        public String getTag() {
            return "RequestManager ";
        }

        @Override
        public void onStop() {
            engine.stop();
        }

        @Override
        public void onStart() {
            // The first request in insertion order with non-zero latitude and longitude wins, and
            // its class decides whether flood detection starts; if no request qualifies, the
            // engine is not started.
            PendingLocation pending = findFirstValidLocation();
            if (pending != null && pending.location != null) {
                RequestConfig.Params loc = pending.location;
                engine.start(loc.getLatitude(), loc.getLongitude(), loc.getAltitude(), loc.getBearing(), loc.getAccuracy(), loc
                        .getSpeed(), pending.requestClass);
            } else {
                //异常了，没有找到一个合适的GPS记录
                MegrezLog.log("RequestManager Exception!!! can not find valid tryStart location");
            }
        }
    };

    /**
     * Every request added and not yet removed, whether or not it currently needs the engine.
     */
    private ArrayList<BaseRequestWrapper> allRequests = new ArrayList<BaseRequestWrapper>();
    /**
     * Requests registered with the counter; each appears at most once, matching one acquire.
     */
    private ArrayList<BaseRequestWrapper> startedRequests = new ArrayList<BaseRequestWrapper>();

    private EngineProxy engine;

    public RequestManager() {
        engine = new EngineProxy();
        engine.setListener(new ErrorDispatcher.ErrorListener() {
            @Override
            public void onError(int eventType) {
                notifyError(eventType);
            }
        });
    }

    public void addRequest(RequestConfig config, InertialLocationListener listener) {
        BaseRequestWrapper wrapper;
        if (config.isGpsDrive()) {
            wrapper = new GpsDriveRequestWrapper(this, listener, config);
        } else {
            wrapper = new SimpleRequestWrapper(this, listener, config);
        }
        // start runs while the lock is held; a simple request registers at once, re-entering the
        // synchronized registerRequest on the same thread, which Java monitors allow.
        synchronized (this) {
            allRequests.add(wrapper);
            wrapper.start();
        }
    }

    @Override
    public String toString() {
        return "allRequest:" + allRequests.size() + " startedRequest:"
                + startedRequests.size() + " engine started:"
                + engine.isRunning();
    }

    /**
     * Matches by listener identity and stops each match before removing it, so registered matches
     * are unregistered and release their count. Returns how many were removed, or 0 if none.
     */
    public synchronized int removeRequests(InertialLocationListener listener) {

        int removeCnt = 0;
        List<BaseRequestWrapper> toRemove = findRequestsByListener(listener);
        if (toRemove != null && toRemove.size() != 0) {
            removeCnt = toRemove.size();

            for (BaseRequestWrapper wrapper : toRemove) {
                wrapper.stop();
                allRequests.remove(wrapper);
            }
        }

        return removeCnt;
    }

    @Override
    public synchronized void registerRequest(BaseRequestWrapper wrapper) {

        MegrezLog.log("RequestManager startRealListener");
        // The contains check keeps a repeated register from acquiring twice.
        if (!startedRequests.contains(wrapper)) {
            startedRequests.add(wrapper);
            callback.acquire();
        }
    }

    @Override
    public synchronized void unregisterRequest(BaseRequestWrapper wrapper) {

        if (startedRequests.contains(wrapper)) {
            startedRequests.remove(wrapper);
            callback.release();
        }
    }

    /**
     * Not synchronized; it only reads from the engine proxy.
     */
    @Override
    public InertialLocation getLocation() {
        return engine.getLocation();
    }

    public synchronized void notifyError(int eventType) {
        // handling an error may unregister the request, so walk over a copy
        Iterator<BaseRequestWrapper> iterator = new ArrayList<BaseRequestWrapper>(startedRequests).iterator();

        while (iterator.hasNext()) {
            BaseRequestWrapper request = iterator.next();
            request.handleError(eventType);
        }
    }

    private ArrayList<BaseRequestWrapper> findRequestsByListener(InertialLocationListener listener) {
        ArrayList<BaseRequestWrapper> found = new ArrayList<BaseRequestWrapper>();
        for (BaseRequestWrapper one : allRequests) {
            if (listener == one.getListener()) {
                found.add(one);
            }
        }
        return found;
    }

    /**
     * Params are read from each request's current config, so a GPS drive request counts only once
     * it has copied its last fix in.
     */
    private PendingLocation findFirstValidLocation() {
        PendingLocation retLocation = null;

        for (BaseRequestWrapper request : allRequests) {
            RequestConfig.Params configLoc = request.getConfig().getParams();
            if (configLoc != null && isValidLocation(configLoc)) {
                retLocation = new PendingLocation(configLoc, request.getClass());
                break;
            }
        }
        return retLocation;
    }

    private static class PendingLocation {

        RequestConfig.Params location;
        Class requestClass;

        public PendingLocation(RequestConfig.Params loc, Class reqCls) {
            location = loc;
            requestClass = reqCls;
        }
    }

    /**
     * A zero latitude or longitude counts as missing; e.g. lat 0.0 with lng 116.3 is rejected.
     */
    private static boolean isValidLocation(RequestConfig.Params params) {
        return params != null && params.getLongitude() != 0.0 && params.getLatitude() != 0.0;
    }

}
