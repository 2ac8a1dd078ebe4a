/*
 * Stateless helpers for the NaviPos stages: coordinate range checks, great-circle initial bearing,
 * signed heading differences, an ordinary least-squares slope, and window statistics that average
 * the points and measure the farthest one with GeoDistance.vincentyDistance.
 */
package com.meituan.android.common.locate.navipos;

import java.util.List;

/**
 * Geometry and fitting helpers of the NaviPos stages.
 */
public final class NaviMath {

    public static boolean isValidLatitude(double latitude) {
        return latitude >= -90.0d && latitude <= 90.0d;
    }

    public static boolean isValidLongitude(double longitude) {
        return longitude >= -180.0d && longitude <= 180.0d;
    }

    /**
     * Initial bearing from one point to the next, in degrees 0..360 clockwise from north.
     */
    public static double bearing(LocationPoint from, LocationPoint to) {
        double lat1 = Math.toRadians(from.getLatitude().doubleValue());
        double lat2 = Math.toRadians(to.getLatitude().doubleValue());
        double dLon = Math.toRadians(to.getLongitude().doubleValue() - from.getLongitude().doubleValue());
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
        // atan2 gives -180..180; adding 360 and taking the remainder maps, for example, -90 (west)
        // to 270.
        return (Math.toDegrees(Math.atan2(y, x)) + 360.0d) % 360.0d;
    }

    /**
     * Signed turn from one heading to another, in (-180, 180].
     */
    public static double angleDifference(double from, double to) {
        // Java's % keeps the sign of the dividend: from 350 to 10 gives -340, folded to 20; from
        // 10 to 350 gives 340, folded to -20.
        double diff = (to - from) % 360.0d;
        if (diff > 180.0d) {
            diff -= 360.0d;
        } else if (diff <= -180.0d) {
            diff += 360.0d;
        }
        return diff;
    }

    /**
     * Least-squares slope of y against x; 0 when all x are equal.
     */
    public static double linearSlope(List<Double> x, List<Double> y) {
        int n = x.size();
        double xMean = 0;
        double yMean = 0;
        for (int i = 0; i < n; i++) {
            // The means are built as sums of x/n; for an empty list the loops do nothing, so no
            // division runs and the result is 0.
            xMean += x.get(i) / n;
            yMean += y.get(i) / n;
        }
        double sxy = 0;
        double sxx = 0;
        for (int i = 0; i < n; i++) {
            sxy += (x.get(i) - xMean) * (y.get(i) - yMean);
            sxx += (x.get(i) - xMean) * (x.get(i) - xMean);
        }
        // For example, x 0,1,2 and y 1,3,5 give sxy 4 and sxx 2, so the slope is 2.
        return sxx == 0 ? 0 : sxy / sxx;
    }

    public static MotionStats computeStats(List<LocationPoint> points) {
        double lat = 0;
        double lon = 0;
        for (LocationPoint point : points) {
            // Plain averaging of degrees; for an empty list the loops are skipped and the result
            // is (0, 0) with spread 0.
            lat += point.getLatitude().doubleValue() / points.size();
            lon += point.getLongitude().doubleValue() / points.size();
        }
        double spread = 0;
        for (LocationPoint point : points) {
            spread = Math.max(spread, GeoDistance.vincentyDistance(lat, lon,
                    point.getLatitude().doubleValue(), point.getLongitude().doubleValue()));
        }
        return new MotionStats(lat, lon, spread);
    }

    public static double spread(List<LocationPoint> points) {
        return computeStats(points).getSpread();
    }
}
