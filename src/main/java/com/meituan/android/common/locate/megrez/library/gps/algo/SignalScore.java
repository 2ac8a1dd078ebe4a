/*
 * Scores a fix from driving speed and satellite count as a weight from 0 to 1, blending two terms
 * that are each clamped and normalised.
 */
package com.meituan.android.common.locate.megrez.library.gps.algo;

public class SignalScore {

  private static final double SPEED_MIN = 5;

  private static final double SPEED_MAX = 35;

  private static final double SAT_MAX = 15;

  public static final double computeWeight(double drivingSpeed, int satellitesCnt) {

    double speedEval = normalizeSpeed(drivingSpeed);
    double satellitesEval = normalizeSatellites(satellitesCnt);

    // Speed carries three quarters of the weight; for example, 20 m/s and 6 satellites give
    // 0.75·0.5 + 0.25·0.4 = 0.475.
    return 0.75 * speedEval + 0.25 * satellitesEval;
  }

  private static final double normalizeSpeed(double value) {
    double v = (value >= SPEED_MAX) ? SPEED_MAX : value;
    v = (v <= SPEED_MIN) ? SPEED_MIN : v;
    return (v - SPEED_MIN) / (SPEED_MAX - SPEED_MIN);
  }

  private static final double normalizeSatellites(int value) {
    double v = (value <= 0) ? 0 : value;
    v = (v >= SAT_MAX) ? SAT_MAX : v;
    return v / SAT_MAX;
  }
}
