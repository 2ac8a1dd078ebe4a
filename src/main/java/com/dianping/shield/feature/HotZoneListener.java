package com.dianping.shield.feature;

import com.dianping.shield.entity.HotZoneInfo;
import com.dianping.shield.entity.PageOffset;
import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.node.adapter.hotzone.HotZone;

import java.util.ArrayList;

/**
 * Watches the cells a tab bar stands for (b()) in a hot zone at offset a(), told of all the cells
 * in the zone at once as the page scrolls.
 */
public interface HotZoneListener {
    PageOffset a();

    ArrayList<HotZoneInfo> b();

    void a(ArrayList<HotZone> hotZones, ScrollDirection direction);
}
