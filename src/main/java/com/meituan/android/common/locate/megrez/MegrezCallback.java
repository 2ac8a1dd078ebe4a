/*
 * Set of events the host gets from the inertial module: setup success or failure, engine start and
 * stop with a reason, each inertial or GPS position, errors and the engine version.
 */
package com.meituan.android.common.locate.megrez;

import android.location.Location;

import com.meituan.android.common.locate.megrez.library.model.InertialLocation;

/**
 * Events of the inertial module.
 */
public interface MegrezCallback {
    void onInit();

    void onInitFailed(String reason);

    void onStart(Location gps, double heading, int sourceType);

    void onStop(String reason);

    void onInertialLocation(InertialLocation location);

    void onLocation(Location gps);

    void onError(String errorMessage);

    void onSoVersion(int version);
}
