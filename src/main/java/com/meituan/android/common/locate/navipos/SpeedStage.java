/*
 * Derives a speed for each point from its speed field and the time since the previous point. It
 * compares that speed with GPS speed and heading change to switch the shared history into vehicle
 * mode, and in that mode it flags sharp turns taken at a consistent speed. Every point then gets a
 * smoothed speed and an acceleration, but it reaches the next stage only in vehicle mode.
 */
package com.meituan.android.common.locate.navipos;

import java.util.ArrayList;
import java.util.List;

public class SpeedStage extends PipelineStage {
    /**
     * The count is static, so every SpeedStage instance shares this run of consistent points.
     */
    private static int steadyCount = 0;

    public SpeedStage(LocationHistory locationHistory, PipelineStage pipelineStage) {
        super(locationHistory, pipelineStage);
    }

    @Override
    public void process(LocationPoint locationPoint) {
        LocationPoint previousOf = this.history.previousOf(locationPoint);
        // The speed field times 1000 is divided by the millisecond gap, so 5 over a 1000 ms gap
        // gives 5.0.
        double computedSpeed = ((locationPoint.getSpeed() * 1000.0d) / (locationPoint.getTimeMillis().longValue() - previousOf.getTimeMillis().longValue())) * 1.0d;
        locationPoint.setSpeedVariance(Double.valueOf(computedSpeed));
        LocationPoint previousOf2 = this.history.previousOf(locationPoint);
        if (Math.abs(computedSpeed - locationPoint.getGpsSpeed().doubleValue()) <= 1.5d && Math.abs(NaviMath.angleDifference(previousOf.getHeading(), locationPoint.getHeading())) < 60.0d && !this.history.isVehicleMode()) {
            steadyCount++;
            // Three consecutive points with speed within 1.5 of GPS speed and a heading change
            // under 60 degrees turn vehicle mode on, and any other point resets the count.
            if (steadyCount >= 3) {
                this.history.setVehicleMode(true);
                steadyCount = 0;
            }
        } else {
            steadyCount = 0;
        }
        if (this.history.isVehicleMode() && Math.abs(computedSpeed - locationPoint.getGpsSpeed().doubleValue()) <= 1.5d) {
            double previousHeading = previousOf2.getHeading();
            double currentHeading = locationPoint.getHeading();
            if (previousHeading <= 360.0d && Math.abs(NaviMath.angleDifference(previousHeading, currentHeading)) >= 60.0d) {
                locationPoint.setFlagged(true);
            }
        }
        smooth(locationPoint);
        if (this.history.isVehicleMode()) {
            passToNext(locationPoint);
        }
    }

    private void smooth(LocationPoint locationPoint) {
        if (this.history.getPoints().size() >= 3) {
            // With at least three points, this averages rawSpeed over history entries 3 (or 2)
            // down to 1, skipping index 0, and uses the slope of speed against seconds as the
            // acceleration.
            int index = Math.min(3, this.history.getPoints().size() - 1);
            double count = index;
            double average = 0.0d;
            List<Double> speeds = new ArrayList<>();
            List<Double> times = new ArrayList<>();
            while (index > 0) {
                average += (this.history.get(index).getRawSpeed().doubleValue() / count) * 1.0d;
                speeds.add(this.history.get(index).getRawSpeed());
                times.add(Double.valueOf(this.history.get(index).getTimeMillis().doubleValue() / 1000.0d));
                index--;
            }
            locationPoint.setAcceleration(Double.valueOf(NaviMath.linearSlope(times, speeds)));
            locationPoint.setSmoothedValue(Double.valueOf(average));
        }
    }
}
