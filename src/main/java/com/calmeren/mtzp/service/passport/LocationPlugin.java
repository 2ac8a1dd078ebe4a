/*
 * Feeds the passport library the location and city id currently held in the LocationCache
 * singleton, reading both again on each call.
 */
package com.calmeren.mtzp.service.passport;

import android.location.Location;

import com.calmeren.mtzp.service.location.LocationCache;
import com.meituan.passport.plugins.i;

public class LocationPlugin extends i {

    @Override
    public Location a() {
        return LocationCache.getInstance().getLocation();
    }

    @Override
    public int b() {
        return (int) LocationCache.getInstance().getCityId();
    }

}
