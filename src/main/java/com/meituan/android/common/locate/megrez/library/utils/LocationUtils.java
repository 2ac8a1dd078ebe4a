/*
 * Converts compass angles between the 0 to 360 range and the signed range, and accepts only fixes
 * that have nonzero latitude, nonzero longitude and a bearing.
 */
package com.meituan.android.common.locate.megrez.library.utils;

import android.location.Location;

public class LocationUtils {
    /**
     * Angles of 180 or more become negative, for example 270 maps to -90.
     */
    public static float toSignedAngle(float angle) {
        if (angle < 180.0f) {
            return angle;
        }
        return -(360.0f - angle);
    }

    public static float toPositiveAngle(float angle) {
        return angle < 0.0f ? angle + 360.0f : angle;
    }

    public static boolean isUsableLocation(Location location) {
        return (location == null || location.getLatitude() == 0.0d || location.getLongitude() == 0.0d || !location.hasBearing()) ? false : true;
    }
}
