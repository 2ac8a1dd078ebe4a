/*
 * Value of an inertial position with no setters. The constructor fills the six numeric fields used
 * as an engine start state. motionType and exceptionHappend keep their defaults, 0 and false, on
 * objects built through this constructor.
 */
package com.meituan.android.common.locate.megrez.library.model;

/**
 * A position of the inertial engine: its start state, or a dead-reckoned fix it returns.
 * Heading is signed (-180..180), cep the error radius in metres.
 */
public class InertialLocation {
    private double latitude;
    private double longtitude;
    private double altitude;
    private double heading;
    private double cep;
    private double speed;
    private int motionType;
    /**
     * Read by FloodDetector: when it is true on a position during a GPS-drive run, error 2 is
     * reported so that the engine stops.
     */
    private boolean exceptionHappend;

    public InertialLocation(double latitude, double longtitude, double altitude, double heading, double cep,
                            double speed) {
        this.latitude = latitude;
        this.longtitude = longtitude;
        this.altitude = altitude;
        this.heading = heading;
        this.cep = cep;
        this.speed = speed;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongtitude() {
        return longtitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public double getHeading() {
        return heading;
    }

    public double getCep() {
        return cep;
    }

    public double getSpeed() {
        return speed;
    }

    public int getMotionType() {
        return motionType;
    }

    public boolean isExceptionHappend() {
        return exceptionHappend;
    }
}
