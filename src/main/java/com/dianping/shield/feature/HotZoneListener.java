package com.dianping.shield.feature;

import com.dianping.shield.entity.HotZoneInfo;
import com.dianping.shield.entity.PageOffset;
import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.node.adapter.hotzone.HotZone;

import java.util.ArrayList;

/**
 * Watches the cells a tab bar stands for (getTargetCells()) in a hot zone at offset getHotZoneOffset(), told of all the cells
 * in the zone at once as the page scrolls.
 */
public interface HotZoneListener {
    PageOffset getHotZoneOffset();

    ArrayList<HotZoneInfo> getTargetCells();

    void onHotZonesChanged(ArrayList<HotZone> hotZones, ScrollDirection direction);
}
