package com.dianping.shield.node.adapter;

import android.util.SparseArray;

import com.dianping.shield.entity.ExposeInfo;
import com.dianping.shield.entity.SectionPosition;
import com.dianping.shield.node.adapter.hotzone.HotZoneType;

/**
 * An adapter over a region of the page's cells (regionStart, regionLength) that tracks where each
 * laid-out cell lies against its hot zone.
 */
public abstract class NodeAdapter {
    protected final int regionStart;
    protected final int regionLength;
    protected boolean enabled;
    protected final HotZoneTracker hotZoneTracker = new HotZoneTracker();

    public NodeAdapter(int regionStart, int regionLength) {
        this.regionStart = regionStart;
        this.regionLength = regionLength;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The zone, top and bottom in pixels, that the following child positions are measured against. */
    public void addHotZoneRegion(SectionPosition zone) {
        hotZoneTracker.zone = zone;
    }

    /**
     * A cell of this region at global position {@code position} was laid out from {@code top} to
     * {@code bottom}.
     */
    public void onChildLayout(int position, int top, int bottom) {
        if (position < regionStart || position >= regionStart + regionLength || hotZoneTracker.zone == null) {
            return;
        }
        hotZoneTracker.hotZoneTypes.put(position, HotZoneType.of(top, bottom, hotZoneTracker.zone.first, hotZoneTracker.zone.second));
    }

    public abstract void refreshHotZones(ExposeInfo exposeInfo);

    public static class HotZoneTracker {
        SectionPosition zone;
        public final SparseArray<HotZoneType> hotZoneTypes = new SparseArray<>();
    }
}
