package com.sankuai.android.spawn.locate;

import android.location.Location;

import com.meituan.android.common.locate.LocateService;
import com.meituan.android.common.locate.LocationInfo;
import com.meituan.android.common.locate.locator.LocationListener;

/**
 * Keeps the newest fix that the locate service sends; getLocation is null until the first one.
 */
public class LocationCache implements LocationProvider {

    private volatile Location location;

    public LocationCache(LocateService locateService) {
        locateService.addListener(new LocationListener() {
            @Override
            public void onLocationGot(Location location) {
                if (location != null) {
                    handleLocation(new LocationInfo(location, location.getProvider(), location.getAccuracy(),
                            location.getTime()));
                }
            }
        });
    }

    /**
     * @return whether the fix was kept
     */
    public boolean handleLocation(LocationInfo locationInfo) {
        if (locationInfo.location == null) {
            return false;
        }
        location = locationInfo.location;
        return true;
    }

    @Override
    public Location getLocation() {
        return location;
    }
}
