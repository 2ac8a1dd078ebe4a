package com.dianping.shield.feature;

import com.dianping.shield.entity.HotZoneInfo;
import com.dianping.shield.entity.PageOffset;
import com.dianping.shield.entity.ScrollDirection;

import java.util.ArrayList;

/**
 * Watches the cells a tab bar stands for: they reach its hot zone (a) or leave it (b) as the page
 * scrolls in a direction; b() is where the zone lies.
 */
public interface HotZoneItemListener {
    ArrayList<HotZoneInfo> a();

    PageOffset b();

    void a(HotZoneInfo cell, ScrollDirection direction);

    void b(HotZoneInfo cell, ScrollDirection direction);
}
