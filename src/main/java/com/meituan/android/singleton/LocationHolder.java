/*
 * Supplies one shared LocationCache, built on the first getLocator call. Before the cache does its
 * own handling, each location it handles may be replaced by a custom location in debug or
 * internal-test builds. It is then copied into the statistics environment, the analyse holder and
 * MainBoard. getLocation applies the same override.
 */
package com.meituan.android.singleton;

import android.location.Location;
import android.os.Bundle;

import com.dianping.mainboard.MainBoard;
import com.meituan.android.base.BaseConfig;
import com.meituan.android.common.locate.LocationInfo;
import com.meituan.android.common.statistics.Statistics;
import com.sankuai.android.spawn.locate.LocationCache;
import com.sankuai.meituan.BuildFlags;
import com.sankuai.meituan.dev.customLocation.CustomLocation;

public class LocationHolder {
    /**
     * Assigned in the static initializer, but the cache itself is only built when get is first
     * called.
     */
    private static final LazySingleton<LocationCache> locator;

    static class LocatorSingleton extends LazySingleton<LocationCache> {
        @Override
        protected LocationCache create() {
            return buildLocator();
        }

        protected LocationCache buildLocator() {
            LocationCache locationHolder = new LocationCache(LocateServiceProvider.getLocateService()) {
                @Override
                public boolean handleLocation(LocationInfo locationInfo) {
                    // Holds the longitude and stays 0.0 when there is no location, so MainBoard
                    // gets 0 for both coordinates in that case.
                    double d = 0.0d;
                    if ((BuildFlags.DEBUG || "meituaninternaltest".equals(BaseConfig.channel)) && CustomLocation.isEnabled()) {
                        // Only the position is swapped; source, accuracy and time come from the
                        // real fix.
                        locationInfo = new LocationInfo(CustomLocation.getLocation(), locationInfo.source, locationInfo.accuracy, locationInfo.time);
                    }
                    if (locationInfo.location != null) {
                        // The environment values are updated only for a non-null location, so the
                        // last known values stay in place otherwise.
                        Statistics.getChannel(null).updateEnvironment("lat", String.valueOf(locationInfo.location.getLatitude()));
                        Statistics.getChannel(null).updateEnvironment("lng", String.valueOf(locationInfo.location.getLongitude()));
                    }
                    // Assigned even when null, which clears the previous location.
                    AnalyseHolder.getAnalyse().location = locationInfo.location;
                    MainBoard mainBoard = MainBoard.getInstance();
                    double latitude = locationInfo.location != null ? locationInfo.location.getLatitude() : 0.0d;
                    mainBoard.setLatitude(latitude);
                    if (locationInfo.location != null) {
                        d = locationInfo.location.getLongitude();
                    }
                    mainBoard.setLongitude(d);
                    mainBoard.setLocation(locationInfo.location);
                    if (locationInfo.location != null) {
                        Bundle extras = locationInfo.location.getExtras();
                        if (extras != null) {
                            // Bundle.getDouble returns 0.0 for a missing key, so absent GPS extras
                            // set zeros.
                            mainBoard.setGpsLatitude(extras.getDouble("gpslat"));
                            mainBoard.setGpsLongitude(extras.getDouble("gpslng"));
                        }
                    }
                    // Passes the possibly replaced info, so the cache stores the overridden
                    // position.
                    return super.handleLocation(locationInfo);
                }

                @Override
                public Location getLocation() {
                    if ((BuildFlags.DEBUG || "meituaninternaltest".equals(BaseConfig.channel)) && CustomLocation.isEnabled()) {
                        return CustomLocation.getLocation();
                    }
                    return super.getLocation();
                }
            };
            // Initialization depends only on the channel, not on BuildFlags.DEBUG.
            if ("meituaninternaltest".equals(BaseConfig.channel)) {
                CustomLocation.init(ContextHolder.getContext(), LocateServiceProvider.getLocateService());
            }
            return locationHolder;
        }
    }

    static {
        locator = new LocatorSingleton();
    }

    public static LocationCache getLocator() {
        // The first call runs create and then buildLocator.
        return locator.get();
    }
}
