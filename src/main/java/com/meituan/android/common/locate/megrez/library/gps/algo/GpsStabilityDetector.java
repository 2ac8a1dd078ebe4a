/*
 * Scores each GPS sample from speed and satellite count, then passes or fails it against a
 * threshold that depends on whether recent history counts as stable. All state is static and
 * shared by every caller: the last weight and its time serve getLastResult, and a 15-second list
 * of ScoreRecord entries feeds a mean score that sets a STABLE or INSTABLE state. evaluate
 * computes and stores the weight, then threshold and updateState refresh that state as a side
 * effect.
 */
package com.meituan.android.common.locate.megrez.library.gps.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * GPS是否稳定的评估器，及为了评估记录的上次评估结果
 */
public class GpsStabilityDetector {

    //上次评估的结果
    private static double lastValue = -1.0;
    //上次评估的时间
    private static long lastSampleTime = 0;

    private static final int STABLE = 1;
    private static final int INSTABLE = 0;

    private static int state = INSTABLE;
    private static long lastUpdateTime = 0;
    private static final long STABILITY_TIME_OUT_MILLIS = 15 * 1000;
    private static List<ScoreRecord> history;

    /*
     * 根据一次GPS评估记录的数据，判断GPS是否稳定
     *
     * @param drivingSpeed 一次GPS评估记录的速度
     * @param satellitesCnt 一次GPS评估记录的卫星数
     * @param previousRecord 上次的评估对象
     *
     * @return 评估通过返回0，评估不通过返回1
     *
     */
    public static int evaluate(final double drivingSpeed, final int satellitesCnt, ScoreRecord previousRecord) {
        double weight = SignalScore.computeWeight(drivingSpeed, satellitesCnt);

        lastSampleTime =    System.currentTimeMillis();

        lastValue = weight;

        // Returns 0 when the weight reaches the threshold and 1 otherwise; calling threshold here
        // is what updates the stability state.
        return weight >= threshold(previousRecord, weight) ? 0 : 1;
    }

    /**
     * 获取上次评估的结果
     * @return 上次评估的结果
     */
    public static LastResult getLastResult() {
        return new LastResult(lastSampleTime, lastValue);
    }

    private static double threshold(ScoreRecord record, double weight) {
        double stable = 0.4;
        double notStable = 0.5680536;
        // When the state is stable the bar drops to 0.4; otherwise the higher value applies.
        return updateState(record, weight) ? stable : notStable;
    }

    private static boolean updateState(ScoreRecord record, double weight) {
        long ts = System.currentTimeMillis();

        if (history == null) {
            history = new ArrayList<ScoreRecord>();
        }

        // Drops records older than 15 seconds from the front, stopping at the first one that is
        // still fresh.
        Iterator<ScoreRecord> iterator = history.iterator();
        while (iterator.hasNext()) {
            ScoreRecord rec = iterator.next();
            if (ts - rec.getTimestamp() > STABILITY_TIME_OUT_MILLIS) {
                iterator.remove();
            } else {
                break;
            }
        }

        double stable = 0.4;
        if (record != null && ts - record.getTimestamp() <= STABILITY_TIME_OUT_MILLIS && weight >= stable) {
            history.add(record);
        }

        // Starting at -1 makes result the mean score minus 1, or -1 when history is empty; e.g.
        // scores 10 and 8 give 9 - 1 = 8, which is STABLE.
        double result = -1;
        for (ScoreRecord rec : history) {
            result += rec.getScore() / history.size();
        }

        boolean stability = false;
        if (result >= 0) {
            lastUpdateTime = ts;
            if (result >= 8) {
                state = STABLE;
                stability = true;
            } else {
                state = INSTABLE;
                stability = false;
            }
        } else {
            // With no usable history, a STABLE state holds as long as updates arrive within 15
            // seconds of each other, because lastUpdateTime is refreshed each time.
            if (state == STABLE && ts - lastUpdateTime <= STABILITY_TIME_OUT_MILLIS) {
                stability = true;
                lastUpdateTime = ts;
            } else {
                stability = false;
                lastUpdateTime = ts;
                state = INSTABLE;
            }
        }

        return stability;
    }

    public static class LastResult {
        public long timestamp;
        public double value;

        public LastResult(long time, double v) {
            timestamp = time;
            value = v;
        }
    }
}
