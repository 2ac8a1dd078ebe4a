package com.meituan.passport.plugins;

import android.location.Location;

/**
 * Supplies the device's location and city id sent with login requests.
 */
public class LocationInfoPlugin {
    public Location getLocation() {
        return null;
    }

    public int getCityId() {
        return -1;
    }
}
