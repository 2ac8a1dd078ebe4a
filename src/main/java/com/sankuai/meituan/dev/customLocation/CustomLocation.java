package com.sankuai.meituan.dev.customLocation;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.meituan.android.common.locate.Locator;

/**
 * A fix a tester sets in the "custom_location" preferences (enabled, lat, lng as double bits) that
 * stands in for the device's location in debug builds and the internal test channel.
 */
public class CustomLocation {
    private static volatile Context context;

    public static void init(Context context, Locator locator) {
        CustomLocation.context = context.getApplicationContext();
    }

    public static boolean isEnabled() {
        return context != null && prefs().getBoolean("enabled", false);
    }

    public static Location getLocation() {
        SharedPreferences prefs = prefs();
        Location location = new Location("custom");
        location.setLatitude(Double.longBitsToDouble(prefs.getLong("lat", 0)));
        location.setLongitude(Double.longBitsToDouble(prefs.getLong("lng", 0)));
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences("custom_location", Context.MODE_PRIVATE);
    }
}
