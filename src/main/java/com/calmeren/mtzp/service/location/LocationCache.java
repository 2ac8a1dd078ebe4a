/*
 * Keeps the most recent Location in a process-wide singleton and returns fallback values while
 * none has arrived. requestLocation starts a loader from the locator and keeps it in a shared
 * pending list. The loader's LocationCallback later removes it from that list and stores the
 * result through setLocation.
 */
package com.calmeren.mtzp.service.location;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.content.Loader;
import android.support.v4.content.PermissionChecker;

import com.calmeren.mtzp.init.LocateInitializer;
import com.calmeren.mtzp.init.ZPApplication;
import com.meituan.android.common.locate.LocateManager;
import com.meituan.android.common.locate.loader.ConfigMap;

import java.util.ArrayList;

public class LocationCache {

    private static LocationCache instance;
    private Location lastLocation;
    private final ArrayList<Loader<Location>> callbacks = new ArrayList<>();

    public synchronized static LocationCache getInstance() {
        if (instance == null) {
            instance = new LocationCache();
        }
        return instance;
    }

    public void setLocation(Location location) {
        lastLocation = location;
    }

    /**
     * Returns -1 when no location is cached; otherwise returns the cityid_dp extra, which reads as
     * 0 if that key is absent.
     */
    public long getCityId() {
        return lastLocation != null ? lastLocation.getExtras().getLong("cityid_dp") : -1;
    }

    /**
     * Returns an empty string, not null, when no location is cached.
     */
    public String getCity() {
        return lastLocation != null ? lastLocation.getExtras().getString("city") : "";
    }

    public double getLongitude() {
        return lastLocation != null ? lastLocation.getLongitude() : -1;
    }

    public double getLatitude() {
        return lastLocation != null ? lastLocation.getLatitude() : -1;
    }

    public Location getLocation() {
        return lastLocation;
    }

    /**
     * Returns quietly if the locator is not initialized or fine location permission is not
     * granted, so the cache keeps its old value.
     */
    public void requestLocation() {
        LocateManager manager = LocateInitializer.getLocator();
        if (manager == null) {
            return;
        }
        if (PermissionChecker.checkSelfPermission(ZPApplication.getAppContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        //设置定位超时返回时间
        ConfigMap locationConfig = new ConfigMap();
        locationConfig.put("locationTimeout", "3000");
        Loader<Location> loader = manager.getLoader(ZPApplication.getAppContext(),
                LocateManager.LoadStrategy.useCache, locationConfig);
        callbacks.add(loader);
        // The listener id is the list size after adding, so ids start at 1. The callback gets the
        // same list so it can remove this loader when loading completes.
        loader.registerListener(callbacks.size(), new LocationCallback(callbacks));
        loader.startLoading();
    }
}
