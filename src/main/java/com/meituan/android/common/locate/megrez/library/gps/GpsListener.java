/*
 * Events GpsManager delivers on the main thread for GPS loss, GPS recovery and each GPS position.
 */
package com.meituan.android.common.locate.megrez.library.gps;

import android.location.Location;

public interface GpsListener {
    void onGpsLost();

    void onGpsGot();

    void onLocationChanged(Location location);
}
