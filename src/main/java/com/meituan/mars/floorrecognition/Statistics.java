/*
 * Least-squares slope and arithmetic mean over lists of doubles.
 */
package com.meituan.mars.floorrecognition;

import java.util.List;

public class Statistics {
    /**
     * Times are shifted to start at 0, and xxAvg and xyAvg hold sums; e.g. x = 0,1,2 and y = 1,3,5
     * give (13 - 9) / (5 - 3) = 2. y must be at least as long as x, and a single point gives 0 /
     * 0, which is NaN.
     */
    protected static final double regressionSlope(List<Double> x, List<Double> y) {
        double slope = 0;
        double xAvg = 0;
        double yAvg = 0;
        double xxAvg = 0;
        double xyAvg = 0;
        int N = x.size();

        for (int i = 0; i < x.size(); i++) {
            //时间转换为从0开始
            double sx = x.get(i) - x.get(0);
            xAvg += sx / (double) N;
            yAvg += y.get(i) / (double) N;
            xxAvg += Math.pow(sx, 2.0);
            xyAvg += sx * y.get(i);
        }

        double short_number = xyAvg - N * xAvg * yAvg;
        xxAvg = xxAvg - N * Math.pow(xAvg, 2.0);
        slope = short_number / xxAvg;
        return slope;
    }

    protected static final double mean(List<Double> list) {
        double sum = 0;
        for (Double i : list) {
            // Each term is divided before summing; an empty list returns 0.
            sum += i / (double) list.size();
        }
        return sum;
    }
}
