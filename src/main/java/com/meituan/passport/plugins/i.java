package com.meituan.passport.plugins;

import android.location.Location;

/**
 * Supplies the device's location and city id sent with login requests.
 */
public class i {
    public Location a() {
        return null;
    }

    public int b() {
        return -1;
    }
}
