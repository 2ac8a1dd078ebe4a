package com.meituan.metrics.config;

import java.util.List;
import java.util.Map;

/**
 * The remote settings of metrics (version 1): daily limits, the value ranges that are still
 * recorded past a limit, and the sampling per page.
 */
public class MetricsRemoteConfig {
    public int dayLimit;
    public int dayLimitPerPage;
    public List<NormalRanges> normalRanges;
    /** CPU sample interval per page in ms; -1 turns CPU sampling of that page off. */
    public Map<String, Integer> cpuSampleRate;
    /** Memory sample type per page (1 quick PSS, 2 detailed, 3 both, -1 off). */
    public Map<String, Integer> memorySampleType;
    public Map<String, Integer> fpsSampleRate;
    public List<String> disabledPages;

    public static class NormalRanges {
        public String category;
        public double min;
        public double max;

        /** 0 when value lies in [min, max] of this category, -1 below, 1 above, 2 for another category. */
        public int getRange(String category, double value) {
            if (this.category == null || !this.category.equals(category)) {
                return 2;
            }
            return value < min ? -1 : value > max ? 1 : 0;
        }
    }
}
