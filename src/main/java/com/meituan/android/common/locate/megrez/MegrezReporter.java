/*
 * Implements the module events by turning each one into a single text line under the "megrez" tag
 * and handing it to LogFlusher, so every entry is written asynchronously.
 */
package com.meituan.android.common.locate.megrez;

import android.location.Location;

import com.meituan.android.common.locate.log.LogFlusher;
import com.meituan.android.common.locate.megrez.library.model.InertialLocation;

/**
 * Writes the inertial module's events to the locate log.
 */
public class MegrezReporter implements MegrezCallback {
    private static final String TAG = "megrez";
    /**
     * The engine version the host ships.
     */
    public static int soVersion;

    @Override
    public void onInit() {
        // Reports the static soVersion as last assigned, which is 0 if it was never set.
        LogFlusher.log(TAG, "init so:" + soVersion);
    }

    @Override
    public void onInitFailed(String reason) {
        LogFlusher.log(TAG, "init failed:" + reason);
    }

    @Override
    public void onStart(Location gps, double heading, int sourceType) {
        // Callers pass a non-null start position, because gps is read here without a null check.
        LogFlusher.log(TAG, "start " + gps.getLatitude() + "," + gps.getLongitude() + " heading:" + heading
                + " source:" + sourceType);
    }

    @Override
    public void onStop(String reason) {
        LogFlusher.log(TAG, "stop:" + reason);
    }

    @Override
    public void onInertialLocation(InertialLocation location) {
        // A null inertial position is skipped instead of being logged.
        if (location != null) {
            LogFlusher.log(TAG, "inertial " + location.getLatitude() + "," + location.getLongtitude());
        }
    }

    @Override
    public void onLocation(Location gps) {
        LogFlusher.log(TAG, "gps " + gps.getLatitude() + "," + gps.getLongitude());
    }

    @Override
    public void onError(String errorMessage) {
        LogFlusher.log(TAG, "error:" + errorMessage);
    }

    @Override
    public void onSoVersion(int version) {
        // Only logs the reported version; it leaves the static soVersion unchanged.
        LogFlusher.log(TAG, "so version:" + version);
    }
}
