package com.dianping.shield.feature;

import com.dianping.shield.entity.ExposeInfo;
import com.dianping.shield.entity.HotZoneInfo;
import com.dianping.shield.entity.SectionPosition;
import com.dianping.shield.node.adapter.hotzone.HotZone;

import java.util.ArrayList;

/**
 * A module that watches which of its cells pass through a hot zone of the screen.
 */
public interface AdapterFeature {

    /** The zone: its top and bottom in pixels. */
    SectionPosition getSectionPosition();

    /** The cells to report; empty: all. */
    ArrayList<HotZoneInfo> getHotZoneInfos();

    void onHotZonesChanged(ArrayList<HotZone> hotZones, ExposeInfo exposeInfo);
}
