/*
 * Immutable score paired with the millisecond timestamp that GpsStabilityDetector compares against
 * the current time to expire it.
 */
package com.meituan.android.common.locate.megrez.library.gps.algo;

public class ScoreRecord {
    private double score;
    private long timestamp;

    public ScoreRecord(double score, long timestamp) {
        this.score = score;
        this.timestamp = timestamp;
    }

    public double getScore() {
        return score;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
