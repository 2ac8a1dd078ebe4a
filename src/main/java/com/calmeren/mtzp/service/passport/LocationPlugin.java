/*
 * Answers the passport library's location queries from the app's shared location cache, reading it
 * afresh on every call.
 */
package com.calmeren.mtzp.service.passport;

import android.location.Location;

import com.calmeren.mtzp.service.location.LocationCache;
import com.meituan.passport.plugins.LocationInfoPlugin;

public class LocationPlugin extends LocationInfoPlugin {

    @Override
    public Location getLocation() {
        return LocationCache.getInstance().getLocation();
    }

    /**
     * The cache's city id is cast to the int that this plugin contract returns.
     */
    @Override
    public int getCityId() {
        return (int) LocationCache.getInstance().getCityId();
    }

}
