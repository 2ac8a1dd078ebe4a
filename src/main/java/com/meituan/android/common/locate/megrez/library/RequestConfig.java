/*
 * Carries one inertial request's settings: a debug flag, the report interval in milliseconds, a
 * GPS-drive flag and the start Params. setStartState flattens a StartState (a platform Location
 * plus bearing, accuracy and speed) into a fresh Params that replaces any earlier one. setParams
 * stores the caller's Params object as it is.
 */
package com.meituan.android.common.locate.megrez.library;

import android.location.Location;

/**
 * One inertial request: how often it reports, and the state the engine starts from.
 */
public class RequestConfig {
    private boolean debug;
    private long interval = 1000L;
    private boolean gpsDrive;
    private Params params;

    public RequestConfig() {
    }

    /**
     * startState and its location have to be non-null, because setStartState reads from both
     * directly.
     */
    public RequestConfig(boolean debug, long interval, StartState startState) {
        this.debug = debug;
        this.interval = interval;
        setStartState(startState);
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public long getInterval() {
        return interval;
    }

    /**
     * A GPS-drive request starts the engine only when GPS is lost.
     */
    public boolean isGpsDrive() {
        return gpsDrive;
    }

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public void setStartState(StartState startState) {
        // A new Params on each call, so a Params returned earlier by getParams is left unchanged.
        Params p = new Params();
        // Only latitude, longitude and altitude come from the Location; its own bearing, accuracy
        // and speed are ignored in favour of the StartState values.
        p.setLatitude(startState.location.getLatitude());
        p.setLongitude(startState.location.getLongitude());
        p.setAltitude(startState.location.getAltitude());
        p.setBearing(startState.bearing);
        p.setAccuracy(startState.accuracy);
        p.setSpeed(startState.speed);
        this.params = p;
    }

    /**
     * A fix with its signed bearing, accuracy and speed.
     */
    public static class StartState {
        /**
         * Package-private and final: fixed at construction and read within this package, as
         * setStartState does.
         */
        final Location location;
        final double bearing;
        final double accuracy;
        final double speed;

        public StartState(Location location, double bearing, double accuracy, double speed) {
            this.location = location;
            this.bearing = bearing;
            this.accuracy = accuracy;
            this.speed = speed;
        }
    }

    /**
     * Plain mutable holder of the start values, each 0 until it is set.
     */
    public static class Params {
        private double latitude;
        private double longitude;
        private double altitude;
        private double bearing;
        private double accuracy;
        private double speed;

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public double getAltitude() {
            return altitude;
        }

        public void setAltitude(double altitude) {
            this.altitude = altitude;
        }

        public double getBearing() {
            return bearing;
        }

        public void setBearing(double bearing) {
            this.bearing = bearing;
        }

        public double getAccuracy() {
            return accuracy;
        }

        public void setAccuracy(double accuracy) {
            this.accuracy = accuracy;
        }

        public double getSpeed() {
            return speed;
        }

        public void setSpeed(double speed) {
            this.speed = speed;
        }
    }
}
