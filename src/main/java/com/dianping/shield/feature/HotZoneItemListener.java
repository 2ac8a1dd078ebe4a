package com.dianping.shield.feature;

import com.dianping.shield.entity.HotZoneInfo;
import com.dianping.shield.entity.PageOffset;
import com.dianping.shield.entity.ScrollDirection;

import java.util.ArrayList;

/**
 * Watches the cells a tab bar stands for: they reach its hot zone (onEnterHotZone) or leave it (onLeaveHotZone) as the page
 * scrolls in a direction; getHotZoneOffset() is where the zone lies.
 */
public interface HotZoneItemListener {
    ArrayList<HotZoneInfo> getTargetCells();

    PageOffset getHotZoneOffset();

    void onEnterHotZone(HotZoneInfo cell, ScrollDirection direction);

    void onLeaveHotZone(HotZoneInfo cell, ScrollDirection direction);
}
