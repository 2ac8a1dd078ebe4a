/*
 * Shares one passive location subscription among all registered GpsListeners: the first
 * addListener subscribes and removing the last listener unsubscribes. Each GPS update arrives on
 * the main looper and reschedules the lost timer on a main-thread Handler. If the timer runs out,
 * lost is set and listeners hear onGpsLost. The next GPS update then sends onGpsGot before
 * onLocationChanged.
 */
package com.meituan.android.common.locate.megrez.library.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.meituan.android.common.locate.provider.ContextProvider;
import com.meituan.android.common.locate.megrez.library.utils.MegrezLog;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the GPS fixes other users request (passive provider) and tells its listeners of each
 * fix, of GPS lost (no fix for 3 s) and of GPS got back.
 */
public class GpsManager {
    private static final long LOST_AFTER = 3000L;
    private static final GpsManager instance = new GpsManager();

    private final CopyOnWriteArrayList<GpsListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts true so that the very first GPS update also sends onGpsGot; it is set by the timer
     * and the update callback on the main thread, and reset in removeListener.
     */
    private boolean lost = true;

    private final Runnable lostTask = new Runnable() {
        @Override
        public void run() {
            lost = true;
            for (GpsListener listener : listeners) {
                listener.onGpsLost();
            }
        }
    };

    private final LocationListener passiveListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Updates from other providers, such as network, neither reset the timer nor reach
            // listeners.
            if (!LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
                return;
            }
            // Removing the pending task before posting it again keeps a single timer, always 3 s
            // after the latest GPS update.
            handler.removeCallbacks(lostTask);
            handler.postDelayed(lostTask, LOST_AFTER);
            for (GpsListener listener : listeners) {
                if (lost) {
                    listener.onGpsGot();
                }
                listener.onLocationChanged(location);
            }
            // Cleared only after the loop, so every listener in this pass sees the same lost
            // state.
            lost = false;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static GpsManager getInstance() {
        return instance;
    }

    public synchronized void addListener(GpsListener listener) {
        listeners.add(listener);
        // A size of 1 after adding means this is the first listener, so the system subscription is
        // made once. A failure such as a SecurityException is only logged, and listeners stay
        // registered without updates.
        if (listeners.size() == 1) {
            try {
                locationManager().requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, passiveListener,
                        Looper.getMainLooper());
            } catch (Throwable e) {
                MegrezLog.log(e);
            }
        }
    }

    public synchronized void removeListener(GpsListener listener) {
        // Tears down only when a real removal empties the list, so removing an unknown listener
        // does nothing.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            locationManager().removeUpdates(passiveListener);
            handler.removeCallbacks(lostTask);
            lost = true;
        }
    }

    private static LocationManager locationManager() {
        return (LocationManager) ContextProvider.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
