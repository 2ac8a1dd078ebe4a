/*
 * Process-wide entry point that runs each fix through the positioning pipeline while the mode is
 * VEHICLE. init builds one shared LocationHistory and links the stages back to front, because each
 * stage takes its successor in its constructor. process hands the point to the first stage, and
 * the stages update it in place.
 */
package com.meituan.android.common.locate.navipos;

public class NaviPos {
    private static volatile NaviPos instance;
    private LocationHistory history;
    private TimeGapFilter timeGapFilter;
    private DistanceStage distanceStage;
    private NaviMode mode;
    private MotionStateClassifier motionClassifier;
    private SpeedStage speedStage;

    public static NaviPos getInstance() {
        if (instance == null) {
            synchronized (NaviPos.class) {
                if (instance == null) {
                    instance = new NaviPos();
                }
            }
        }
        return instance;
    }

    private NaviPos() {
        init();
    }

    // Pipeline: time-gap filter -> distance -> speed -> motion-state classification
    public void init() {
        // Calling init again starts over with an empty history and UNKNOW mode. SpeedStage's
        // static counter is not part of this reset.
        this.history = new LocationHistory();
        this.motionClassifier = new MotionStateClassifier(this.history);
        this.speedStage = new SpeedStage(this.history, this.motionClassifier);
        this.distanceStage = new DistanceStage(this.history, this.speedStage);
        this.timeGapFilter = new TimeGapFilter(this.history, this.distanceStage);
        this.mode = NaviMode.UNKNOW;
    }

    public void setMode(NaviMode naviMode) {
        this.mode = naviMode;
    }

    public LocationPoint process(LocationPoint locationPoint) {
        if (!this.mode.equals(NaviMode.VEHICLE)) {
            // Outside VEHICLE mode the point is not processed and null is returned.
            return null;
        }
        this.timeGapFilter.process(locationPoint);
        // Returns the same object whether or not a stage stopped it along the way.
        return locationPoint;
    }
}
