/*
 * Holds one location fix together with the values the pipeline stages compute for it. The
 * constructor stores the raw inputs and keeps the given GPS speed a second time as rawSpeed. reset
 * then puts -1000, -1 and -361 markers in the computed numbers and clears the flags, state and
 * stats. DistanceStage later sets speed, heading and matching, SpeedStage sets the variance, flag,
 * acceleration and smoothed value, and MotionStateClassifier sets the stats and state.
 */
package com.meituan.android.common.locate.navipos;

public class LocationPoint {
    private Double acceleration;
    private Integer accuracy;
    private Double altitude;
    private Double gpsSpeed;
    private Double latitude;
    private Double longitude;
    /**
     * reset does not touch matchCount, so it starts at 0 and keeps whatever DistanceStage sets.
     */
    private int matchCount;
    private boolean matched;
    private boolean stable;
    private Double speed;
    private MotionState state;
    private Boolean flagged;
    private double heading;

    private Long timeMillis;

    private MotionStats stats;
    private Double rawSpeed;

    private Double speedVariance;

    private Double smoothedValue;

    private Boolean invalid;

    public void reset() {
        // Acceleration, smoothed value and variance start at -1000; SpeedStage.smooth replaces the
        // first two only when history holds at least three points.
        this.acceleration = -1000.0d;
        this.smoothedValue = -1000.0d;
        this.state = MotionState.UNKNOW;
        this.speedVariance = -1000.0d;
        // Speed -1 and heading -361 mark values that DistanceStage has not yet written.
        this.speed = -1.0d;
        this.flagged = false;
        this.matched = false;
        this.heading = -361.0d;
        this.stats = null;
        this.stable = false;
    }

    public LocationPoint(Double latitude, Double longitude, Integer accuracy, Double altitude, Double gpsSpeed,
                         Long timeMillis, Boolean invalid) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.altitude = altitude;
        this.gpsSpeed = gpsSpeed;
        this.timeMillis = timeMillis;
        this.invalid = invalid;
        // rawSpeed keeps the reported GPS speed for smoothing; the class has no setter for
        // rawSpeed or gpsSpeed.
        this.rawSpeed = gpsSpeed;
        this.reset();
    }

    public Double getLatitude() {
        return this.latitude;
    }

    public Double getLongitude() {
        return this.longitude;
    }

    public Double getGpsSpeed() {
        return this.gpsSpeed;
    }

    public Long getTimeMillis() {
        return this.timeMillis;
    }

    public boolean isInvalid() {
        // Unboxes the Boolean passed to the constructor.
        return this.invalid;
    }

    public MotionState getState() {
        return this.state;
    }

    public void setState(MotionState motionState) {
        this.state = motionState;
    }

    public double getSpeed() {
        return this.speed;
    }

    public void setSpeed(double value) {
        // Holds what DistanceStage measured: the distance in metres to the previous point, not a
        // rate per second.
        this.speed = Double.valueOf(value);
    }

    public void setMatched(boolean matched) {
        this.matched = matched;
    }

    public Double getRawSpeed() {
        return this.rawSpeed;
    }

    public void setSpeedVariance(Double value) {
        this.speedVariance = value;
    }

    public void setFlagged(Boolean flagged) {
        this.flagged = flagged;
    }

    public Double getAcceleration() {
        return this.acceleration;
    }

    public void setAcceleration(Double value) {
        this.acceleration = value;
    }

    public Double getSmoothedValue() {
        return this.smoothedValue;
    }

    public void setSmoothedValue(Double value) {
        this.smoothedValue = value;
    }

    public int getMatchCount() {
        return this.matchCount;
    }

    /**
     * DistanceStage sets this to the previous point's count plus one for each matched point. A run
     * of three matched points after an unmatched one with count 0 therefore counts 1, 2, 3.
     */
    public void setMatchCount(int count) {
        this.matchCount = count;
    }

    public double getHeading() {
        return this.heading;
    }

    public void setHeading(double value) {
        this.heading = value;
    }

    public MotionStats getStats() {
        return this.stats;
    }

    public void setStats(MotionStats motionStats) {
        this.stats = motionStats;
    }
}
