/*
 * The first stage: it drops fixes that are null, marked invalid, out of range or have a zero
 * timestamp. It adds the rest to history and forwards only those that have a recent predecessor.
 */
package com.meituan.android.common.locate.navipos;

public final class TimeGapFilter extends PipelineStage {
    private int jumpCount = 0;

    public TimeGapFilter(LocationHistory locationHistory, PipelineStage pipelineStage) {
        super(locationHistory, pipelineStage);
    }

    @Override
    public void process(LocationPoint locationPoint) {
        // A point that fails any check is dropped without being stored.
        if (locationPoint != null && !locationPoint.isInvalid() && NaviMath.isValidLatitude(locationPoint.getLatitude().doubleValue()) && NaviMath.isValidLongitude(locationPoint.getLongitude().doubleValue()) && Long.compare(locationPoint.getTimeMillis().longValue(), 0L) != 0) {
            if (this.history.latest() == null) {
                // The first point only seeds history, because the later stages need a predecessor.
                this.history.add(locationPoint);
                return;
            }
            // A gap of more than 6000 ms restarts history from this point. Shorter gaps stay under
            // the 6500 ms pruning in add, so the latest point survives as a predecessor.
            if (locationPoint.getTimeMillis().longValue() - this.history.latest().getTimeMillis().longValue() > 6000) {
                this.history.clear();
                this.history.add(locationPoint);
                return;
            }
            // Equal or earlier timestamps are still stored and forwarded, but five in a row reset
            // history.
            if (locationPoint.getTimeMillis().longValue() - this.history.latest().getTimeMillis().longValue() <= 0) {
                this.jumpCount++;
            } else {
                this.jumpCount = 0;
            }
            if (this.jumpCount >= 5) {
                this.history.clear();
                this.history.add(locationPoint);
                this.jumpCount = 0;
                return;
            }
            this.history.add(locationPoint);
            passToNext(locationPoint);
        }
    }
}
