/*
 * Computes the ellipsoidal distance between two latitude/longitude pairs, given in degrees, by
 * iterating Vincenty's inverse solution.
 */
package com.meituan.android.common.locate.navipos;

import java.math.RoundingMode;
import java.text.NumberFormat;

public final class GeoDistance {
    private static final NumberFormat numberFormat;

    static {
        numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(6);
        numberFormat.setRoundingMode(RoundingMode.HALF_UP);
    }

    private GeoDistance() {
    }

    // Vincenty inverse formula on the WGS-84 ellipsoid; result in metres
    public static double vincentyDistance(double lat1, double lon1, double lat2, double lon2) {
        // f = (a - b) / a from the equatorial radius a and the polar radius b. The next value is
        // e'^2 = (a^2 - b^2) / b^2, which scales cos^2 alpha into u^2 below.
        double flattening = (6.378137E06 - 6.3567523142E06) / 6.378137E06;
        double secondEccentricitySq = (6.378137E06 * 6.378137E06 - 6.3567523142E06 * 6.3567523142E06)
                / (6.3567523142E06 * 6.3567523142E06);
        // 0.017453292519943295 is pi/180, which converts degrees to radians.
        double lonDiff = 0.017453292519943295 * lon2 - 0.017453292519943295 * lon1;
        // These are the reduced latitudes on the auxiliary sphere: tan U = (1 - f) tan(latitude).
        double reducedLat1 = Math.atan(Math.tan(0.017453292519943295 * lat1) * (1.0 - flattening));
        double reducedLat2 = Math.atan(Math.tan(0.017453292519943295 * lat2) * (1.0 - flattening));
        double cosU1 = Math.cos(reducedLat1);
        double cosU2 = Math.cos(reducedLat2);
        double sinU1 = Math.sin(reducedLat1);
        double sinU2 = Math.sin(reducedLat2);
        double cosU1CosU2 = cosU1 * cosU2;
        double sinU1SinU2 = sinU1 * sinU2;
        int i = 0;
        // lambda starts as the longitude difference and is refined toward the longitude difference
        // on the auxiliary sphere.
        double lambda = lonDiff;
        double deltaSigma = 0.0d;
        double sigma = 0.0d;
        double coefA = 0.0d;
        // The loop runs at most 20 refinements; if it never converges, the last pass's sigma,
        // deltaSigma and coefA are used.
        while (i < 20) {
            double cosLambda = Math.cos(lambda);
            double sinLambda = Math.sin(lambda);
            double term1 = cosU2 * sinLambda;
            double term2 = cosU1 * sinU2 - sinU1 * cosU2 * cosLambda;
            double sinSigma = Math.sqrt(term1 * term1 + term2 * term2);
            double cosSigma = sinU1SinU2 + cosLambda * cosU1CosU2;
            sigma = Math.atan2(sinSigma, cosSigma);
            double sinAlpha;
            // sinSigma is zero for coincident points. There sigma and deltaSigma both become 0,
            // and the result is 0 m.
            if (sinSigma == 0.0d) {
                sinAlpha = 0.0d;
            } else {
                sinAlpha = cosU1CosU2 * sinLambda / sinSigma;
            }
            double cosSqAlpha = 1.0d - sinAlpha * sinAlpha;
            double cos2SigmaM;
            // cos^2 alpha is zero for a geodesic along the equator, so cos2SigmaM is set to 0
            // instead of dividing by zero.
            if (cosSqAlpha == 0.0d) {
                cos2SigmaM = 0.0d;
            } else {
                cos2SigmaM = cosSigma - 2.0d * sinU1SinU2 / cosSqAlpha;
            }
            double uSq = cosSqAlpha * secondEccentricitySq;
            // coefA and coefB are Vincenty's A and B series in u^2; coefC is the C term used to
            // update lambda.
            coefA = 1.0d + uSq / 16384.0d * (4096.0d + (-768.0d + (320.0d - 175.0d * uSq) * uSq) * uSq);
            double coefB = (uSq * (-128.0d + (74.0d - 47.0d * uSq) * uSq) + 256.0d) * (uSq / 1024.0d);
            double coefC = flattening / 16.0d * cosSqAlpha * ((4.0d - cosSqAlpha * 3.0d) * flattening + 4.0d);
            double cos2SigmaMSq = cos2SigmaM * cos2SigmaM;
            // deltaSigma is the series correction that turns the sphere angle sigma into the arc
            // on the ellipsoid.
            deltaSigma = (((-1.0d + 2.0d * cos2SigmaMSq) * cosSigma - (cos2SigmaMSq * 4.0d + -3.0d) * (coefB / 6.0d * cos2SigmaM * (-3.0d + 4.0d * sinSigma * sinSigma)))
                    * (coefB / 4.0d) + cos2SigmaM) * (coefB * sinSigma);
            double nextLambda = lonDiff
                    + ((cos2SigmaM + cosSigma * coefC * (-1.0d + 2.0d * cos2SigmaM * cos2SigmaM)) * (sinSigma * coefC) + sigma) * (sinAlpha * ((1.0d - coefC) * flattening));
            // The loop stops once lambda changes by less than 1e-12 of its new value.
            if (Math.abs((nextLambda - lambda) / nextLambda) < 1.0E-12d) {
                break;
            }
            i++;
            lambda = nextLambda;
        }
        // The distance is b * A * (sigma - deltaSigma), cut to float precision before it is
        // returned as a double.
        return (float) ((sigma - deltaSigma) * (coefA * 6.3567523142E06));
    }
}
