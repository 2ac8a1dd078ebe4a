/*
 * Measures the distance, elapsed time and heading from the previous point in history. It stores
 * them on the current point and marks the point matched when it barely moved.
 */
package com.meituan.android.common.locate.navipos;

public final class DistanceStage extends PipelineStage {
    public DistanceStage(LocationHistory locationHistory, PipelineStage pipelineStage) {
        super(locationHistory, pipelineStage);
    }

    @Override
    public void process(LocationPoint locationPoint) {
        LocationPoint previousOf = this.history.previousOf(locationPoint);
        // These defaults apply to a point with no predecessor: a 100 m distance and a heading of
        // 361, which lies outside 0..360.
        long elapsedMillis = 1000;
        double distance = 100.0d;
        double heading = 361.0d;
        if (previousOf != null) {
            distance = GeoDistance.vincentyDistance(locationPoint.getLatitude().doubleValue(), locationPoint.getLongitude().doubleValue(), previousOf.getLatitude().doubleValue(), previousOf.getLongitude().doubleValue());
            elapsedMillis = locationPoint.getTimeMillis().longValue() - previousOf.getTimeMillis().longValue();
            heading = NaviMath.bearing(previousOf, locationPoint);
        }
        // The limit is the elapsed seconds capped at 2 m. So 0.8 m after 1000 ms matches (limit
        // 1), while 2.5 m after 3000 ms does not (limit 2). The 100 m default can never match, so
        // previousOf is non-null here.
        if (distance <= Math.min((1.0d * elapsedMillis) / 1000.0d, 2.0d)) {
            locationPoint.setMatched(true);
            locationPoint.setMatchCount(previousOf.getMatchCount() + 1);
        }
        // Stores the distance in metres; SpeedStage later divides it by the time gap.
        locationPoint.setSpeed(distance);
        locationPoint.setHeading(heading);
        passToNext(locationPoint);
    }
}
