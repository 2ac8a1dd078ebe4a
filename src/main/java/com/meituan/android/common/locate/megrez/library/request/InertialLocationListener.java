/*
 * Receives an inertial request's start, stop, each dead-reckoned position and integer error codes;
 * the relay in MegrezClient implements it.
 */
package com.meituan.android.common.locate.megrez.library.request;

import com.meituan.android.common.locate.megrez.library.model.InertialLocation;

public interface InertialLocationListener {
    void onStarted();

    void onStopped();

    void onLocationChanged(InertialLocation location);

    void onError(int errorType);
}
