package com.dianping.shield.node.adapter.hotzone;

import android.graphics.Rect;

import com.dianping.shield.entity.HotZoneInfo;

import java.util.ArrayList;

/**
 * A zone of a row (rect, scale, callbacks), or a cell found in the page's hot zone (cellInfo, type).
 */
public class HotZone {
    public Rect rect;
    public float scale;
    public ArrayList<Object> callbackList = new ArrayList<>();
    public HotZoneInfo cellInfo;
    public HotZoneType type;

    public HotZone() {
    }

    public HotZone(HotZoneInfo cellInfo, HotZoneType type) {
        this.cellInfo = cellInfo;
        this.type = type;
    }
}
