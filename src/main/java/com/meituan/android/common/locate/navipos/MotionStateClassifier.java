/*
 * The final pipeline stage: it assigns a MotionState to each point from its acceleration, its
 * smoothed value, the spread of recent positions and the previous point's state. It first attaches
 * fresh stats for the whole history to the point. It then runs two ordered checks: a near-still
 * test that only chooses between STATIC and SLOW_STATIC, and a chain where the first matching rule
 * wins.
 */
package com.meituan.android.common.locate.navipos;

public class MotionStateClassifier extends PipelineStage {
    public MotionStateClassifier(LocationHistory locationHistory) {
        // A null next stage ends the chain, so passToNext does nothing here.
        super(locationHistory, null);
    }

    @Override
    public void process(LocationPoint locationPoint) {
        classify(locationPoint);
        passToNext(locationPoint);
    }

    private void classify(LocationPoint locationPoint) {
        LocationPoint previousOf = this.history.previousOf(locationPoint);
        // The stats are stored on the point so that the next call can compare its own position
        // against them.
        MotionStats stats = NaviMath.computeStats(this.history.getPoints());
        locationPoint.setStats(stats);
        // The near-still case is |acceleration| under 0.4 together with a smoothed value under
        // 0.5.
        if (Math.abs(locationPoint.getAcceleration().doubleValue()) < 0.4d && locationPoint.getSmoothedValue().doubleValue() < 0.5d) {
            // After a still state, the point stays STATIC only if it lies within 1 m of the
            // position in the previous point's stats; otherwise, or when there are no stats, it
            // becomes SLOW_STATIC.
            if (MotionState.STATIC.equals(previousOf.getState()) || MotionState.SLOW_STATIC.equals(previousOf.getState())) {
                if (previousOf.getStats() == null) {
                    locationPoint.setState(MotionState.SLOW_STATIC);
                    return;
                } else if (GeoDistance.vincentyDistance(previousOf.getStats().getLatitude(), previousOf.getStats().getLongitude(), locationPoint.getLatitude().doubleValue(), locationPoint.getLongitude().doubleValue()) < 1.0d) {
                    locationPoint.setState(MotionState.STATIC);
                    return;
                } else {
                    locationPoint.setState(MotionState.SLOW_STATIC);
                    return;
                }
            } else if (stats.getSpread() <= 1.0d) {
                locationPoint.setState(MotionState.STATIC);
                return;
            } else {
                locationPoint.setState(MotionState.SLOW_STATIC);
                return;
            }
        }
        // Order matters here. With acceleration 0.6, smoothed value 3 and previous state
        // LOW_SPEED, this rule fails on the previous state and the chain falls through to SLOW_UP.
        if (locationPoint.getAcceleration().doubleValue() > 0.4d && (MotionState.STATIC.equals(previousOf.getState()) || MotionState.SLOW_STATIC.equals(previousOf.getState()) || MotionState.LAUNCH.equals(previousOf.getState()))) {
            locationPoint.setState(MotionState.LAUNCH);
        } else if (locationPoint.getAcceleration().doubleValue() < -0.4d && locationPoint.getSmoothedValue().doubleValue() < 6.0d) {
            locationPoint.setState(MotionState.SLOW_STATIC);
        } else if (locationPoint.getSmoothedValue().doubleValue() >= 6.0d) {
            locationPoint.setState(MotionState.NORMAL);
        } else if (locationPoint.getSmoothedValue().doubleValue() <= 6.0d && Math.abs(locationPoint.getAcceleration().doubleValue()) < 0.4d) {
            if (NaviMath.spread(this.history.getPoints()) < 1.0d) {
                locationPoint.setState(MotionState.STATIC);
            } else if (previousOf.getState().equals(MotionState.STATIC)) {
                locationPoint.setState(MotionState.LAUNCH);
            } else {
                locationPoint.setState(MotionState.LOW_SPEED);
            }
        } else if (locationPoint.getSmoothedValue().doubleValue() < 6.0d && locationPoint.getAcceleration().doubleValue() > 0.4d) {
            locationPoint.setState(MotionState.SLOW_UP);
        } else {
            locationPoint.setState(previousOf.getState());
        }
    }
}
