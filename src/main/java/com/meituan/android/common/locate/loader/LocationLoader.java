package com.meituan.android.common.locate.loader;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.Loader;

import com.meituan.android.common.locate.LocateService;
import com.meituan.android.common.locate.LocationInfo;
import com.meituan.android.common.locate.MtLocationRecord;
import com.meituan.android.common.locate.locator.LocationListener;

/**
 * Runs one location request on a LocateService with the rules of its LoaderOptions. A one-shot
 * loader delivers its first acceptable fix, or null when locationTimeout passes, and stops; a
 * continuous one delivers at most once per deliverInterval until it is stopped. Results are
 * delivered on the main thread.
 */
public class LocationLoader extends Loader implements LocationListener {
    /**
     * The last fix any loader took; a new loader may answer from it.
     */
    private static volatile MtLocationRecord lastRecord;

    private final LocateService locateService;
    private final LoaderOptions options;
    private final boolean continuous;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean listening;
    private boolean running;
    private boolean serviceStarted;
    private long startTime;
    private long lastDeliverTime;
    private Location pending;

    private final Runnable pendingTask = new Runnable() {
        @Override
        public void run() {
            if (running && pending != null) {
                deliver(pending);
            }
        }
    };

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (running) {
                // A fix held back for gpsFixFirstWait is better than none.
                deliver(pending);
            }
        }
    };

    public LocationLoader(Context context, LocateService locateService, LoaderOptions options) {
        super(context);
        this.locateService = locateService;
        this.options = options;
        this.continuous = options instanceof StrategyLoader && ((StrategyLoader) options).isContinuous();
    }

    @Override
    protected void onStartLoading() {
        if (running) {
            return;
        }
        running = true;
        startTime = SystemClock.elapsedRealtime();
        lastDeliverTime = 0;
        pending = null;
        MtLocationRecord record = lastRecord;
        if (record != null && options.isAcceptable(record)) {
            deliver(record.location);
            if (!continuous) {
                return;
            }
        }
        if (!listening) {
            locateService.addListener(this);
            listening = true;
        }
        locateService.setMinTime(options.getGpsMinTime());
        locateService.setDistanceFilter(options.getGpsMinDistance());
        locateService.start();
        serviceStarted = true;
        if (!continuous) {
            handler.postDelayed(timeoutTask, options.getLocationTimeout());
        }
    }

    @Override
    protected void onStopLoading() {
        if (running) {
            running = false;
            handler.removeCallbacks(pendingTask);
            handler.removeCallbacks(timeoutTask);
        }
        if (serviceStarted) {
            serviceStarted = false;
            locateService.stop();
        }
    }

    @Override
    protected void onReset() {
        onStopLoading();
    }

    @Override
    public void onLocationGot(final Location location) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleLocation(location);
            }
        });
    }

    private void handleLocation(Location location) {
        if (!running || location == null) {
            return;
        }
        LocationInfo info = new LocationInfo(location, location.getProvider(), location.getAccuracy(),
                location.getTime());
        if (!options.isAcceptable(info)) {
            return;
        }
        lastRecord = new MtLocationRecord(location);
        long now = SystemClock.elapsedRealtime();
        long holdUntil = 0;
        if (!LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
            holdUntil = startTime + options.getGpsFixFirstWait();
        }
        if (continuous && lastDeliverTime != 0) {
            holdUntil = Math.max(holdUntil, lastDeliverTime + options.getDeliverInterval());
        }
        if (now < holdUntil) {
            pending = location;
            handler.removeCallbacks(pendingTask);
            handler.postDelayed(pendingTask, holdUntil - now);
            return;
        }
        deliver(location);
    }

    private void deliver(Location location) {
        pending = null;
        handler.removeCallbacks(pendingTask);
        lastDeliverTime = SystemClock.elapsedRealtime();
        deliverLocation(location);
        if (!continuous) {
            stopLoading();
        }
    }

    /**
     * Hands a result to the registered listener.
     */
    public void deliverLocation(Location location) {
        super.deliverResult(location);
    }
}
