/*
 * Builds module-click events and writes them to the statistics channel against the current page.
 */
package com.meituan.android.common.statistics.utils;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.entity.EventInfo;
import com.meituan.android.common.statistics.entity.EventName;

import java.util.HashMap;
import java.util.Map;

public class StatisticsUtils {

    /** A module click on the current page, with the item's position. */
    public static void mgeClickEvent(String bid, Map<String, Object> valLab, String index) {
        EventInfo info = new EventInfo();
        info.nm = EventName.MC;
        info.val_bid = bid;
        // Copies the labels so that later changes to the caller's map do not alter the queued
        // event; a null map stays null.
        info.val_lab = valLab == null ? null : new HashMap<>(valLab);
        info.index = index;
        Statistics.getChannel().writeEvent(Statistics.getCurrentPage(), info);
    }
}
