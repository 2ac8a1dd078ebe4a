/*
 * Drives the system GPS provider as one of the AbstractLocator sources. getType registers a GPS
 * listener on its first call, and onStop removes it once every earlier getType has been matched by
 * an onStop. Each fix is stored in the static gpsInfo with an elapsed-realtime stamp, readable
 * through getGpsInfo. The fix is then tagged with extras and handed on through notifyLocation.
 */
package com.meituan.android.common.locate.provider;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.meituan.android.common.locate.locator.AbstractLocator;
import com.meituan.android.common.locate.util.LogUtils;

/**
 * The GPS locator: listens to the system GPS provider while any user has it started and keeps
 * the last fix for the other locators.
 */
public class GpsProvider extends AbstractLocator {
    /**
     * Static so the latest fix is shared across instances; volatile so readers on other threads
     * see the newest GpsInfo.
     */
    private static volatile GpsInfo gpsInfo;

    private final LocationManager locationManager;
    /**
     * Counts getType calls not yet matched by onStop, and the listener stays registered while it
     * is above zero: two starts and one stop keep GPS on.
     */
    private int startCount;

    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onGpsLocation(location);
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

    public GpsProvider(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static GpsInfo getGpsInfo() {
        return gpsInfo;
    }

    @Override
    protected int getType() {
        if (startCount++ == 0) {
            try {
                // Updates arrive on the main looper, so onGpsLocation runs on the main thread
                // whatever thread called getType.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance,
                        gpsListener, Looper.getMainLooper());
            } catch (Throwable e) {
                // no permission or no GPS on this device
                LogUtils.log(getClass(), e);
            }
        }
        return 0;
    }

    @Override
    protected void onStop() {
        // The startCount > 0 check stops an extra onStop from driving the count negative or
        // removing updates twice.
        if (startCount > 0 && --startCount == 0) {
            locationManager.removeUpdates(gpsListener);
        }
    }

    void onGpsLocation(Location location) {
        gpsInfo = new GpsInfo(location, SystemClock.elapsedRealtime());
        // Existing extras are kept and extended, so step 1, type 0 and the raw gpslat/gpslng sit
        // next to whatever the system put there before listeners see the fix.
        Bundle extras = location.getExtras() != null ? location.getExtras() : new Bundle();
        extras.putInt("step", 1);
        extras.putInt("type", 0);
        extras.putDouble("gpslat", location.getLatitude());
        extras.putDouble("gpslng", location.getLongitude());
        location.setExtras(extras);
        notifyLocation(location);
    }

    public static class GpsInfo {
        public final Location location;
        public final long elapsedTime;

        GpsInfo(Location location, long elapsedTime) {
            this.location = location;
            this.elapsedTime = elapsedTime;
        }
    }
}
