package com.meituan.android.common.locate.navipos;

/**
 * Mean position of the history window and its spread: the farthest point from the mean, in metres.
 */
public class MotionStats {
    private final double latitude;
    private final double longitude;
    private final double spread;

    public MotionStats(double latitude, double longitude, double spread) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.spread = spread;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getSpread() {
        return spread;
    }
}
