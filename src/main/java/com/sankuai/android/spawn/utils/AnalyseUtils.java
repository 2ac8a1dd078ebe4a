package com.sankuai.android.spawn.utils;

import android.location.Location;

import com.meituan.android.common.statistics.Statistics;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes the old-style analytics events (cid, act, lab, val) to the statistics channel.
 */
public class AnalyseUtils {

    private AnalyseUtils() {
    }

    public static void mge(String cid, String act, String lab, String val) {
        Map<String, Object> valLab = new HashMap<String, Object>();
        valLab.put("lab", lab);
        valLab.put("val", val);
        Statistics.getChannel(null).writeModelClick(null, act, valLab, cid);
    }

    /** Records a fix the app took; null is not recorded. */
    public static void loc(Location location) {
        if (location != null) {
            Map<String, Object> valLab = new HashMap<String, Object>();
            valLab.put("lat", location.getLatitude());
            valLab.put("lng", location.getLongitude());
            Statistics.getChannel(null).writeModelView(null, "loc", valLab, null);
        }
    }
}
