/*
 * Turns the hot zone types tracked for this adapter's region into cell-level entries for a
 * subclass to dispatch. refreshHotZones first registers a region built from the subclass's section
 * position. collectHotZones then maps each tracked index to a cell from the provider given to
 * setCellProvider, optionally keeps only four types, and hands the list to dispatchHotZones.
 * Nothing happens until setEnabled(true) is called.
 */
package com.dianping.shield.node.adapter;

import android.util.SparseArray;

import com.dianping.shield.entity.ExposeInfo;
import com.dianping.shield.entity.SectionPosition;
import com.dianping.shield.node.adapter.hotzone.HotZoneEntry;
import com.dianping.shield.node.adapter.hotzone.HotZoneType;
import com.dianping.shield.node.cellnode.CellNode;

import java.util.ArrayList;

public abstract class BaseHotZoneAdapter extends NodeAdapter {
    private CellNodeProvider cellProvider;
    private boolean enabled;
    private boolean headerOnly = false;
    private boolean filterHotZones = true;

    BaseHotZoneAdapter(int regionStart, int regionLength) {
        super(regionStart, regionLength);
    }


    void setCellProvider(CellNodeProvider cellProvider) {
        this.cellProvider = cellProvider;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setHeaderOnly(boolean headerOnly) {
        this.headerOnly = headerOnly;
    }

    public void setFilterHotZones(boolean filterHotZones) {
        this.filterHotZones = filterHotZones;
    }

    public abstract SectionPosition getFeatureEntity();

    @Override
    public void refreshHotZones(ExposeInfo exposeInfo) {
        // Disabled by default. It also returns when the subclass has no position, so no region is
        // added and nothing is dispatched.
        if (!enabled || getFeatureEntity() == null) {
            return;
        }

        // In header-only mode the region is built from the position's second value, with -1 in
        // place of the other. Otherwise both values are used as given.
        if (headerOnly) {
            addHotZoneRegion(new SectionPosition(getFeatureEntity().second, -1));
        } else {
            addHotZoneRegion(new SectionPosition(getFeatureEntity().first, getFeatureEntity().second));
        }

        collectHotZones(hotZoneTracker.hotZoneTypes, exposeInfo);
    }

    /**
     * Returns null for a negative index, a missing provider or an index at or past getCount, so
     * callers never read outside the provider.
     */
    private CellNode getCellNode(int position) {
        if (position < 0 || cellProvider == null || position >= cellProvider.getCount()) {
            return null;
        }
        return cellProvider.getCellAt(position);
    }

    private void collectHotZones(SparseArray<HotZoneType> hotZones, ExposeInfo exposeInfo) {
        // With no tracked types, dispatchHotZones is not called at all, so subclasses get no empty
        // update.
        if (hotZones.size() == 0) {
            return;
        }

        ArrayList<HotZoneEntry> visibleHotZone = new ArrayList();
        for (int i = 0; i < hotZones.size(); i++) {
            int index = hotZones.keyAt(i);
            HotZoneType type = hotZones.valueAt(i);
            CellNode cellNode = getCellNode(index);
            if (cellNode == null) {
                // SparseArray keys come in ascending order, so once an index is past the
                // provider's count every later one is too. The loop stops here instead of checking
                // the rest.
                break;
            }
            // when filtering, only these four hot zone types are passed on
            if (filterHotZones) {
                if (type == HotZoneType.BT_BE || type == HotZoneType.BT_BT
                        || type == HotZoneType.US_BE || type == HotZoneType.US_BT) {
                    visibleHotZone.add(new HotZoneEntry(cellNode, type));
                }
            } else {
                visibleHotZone.add(new HotZoneEntry(cellNode, type));
            }
        }
        // The list may be empty if every type was filtered out, and it is still dispatched.
        dispatchHotZones(visibleHotZone, exposeInfo);
    }

    public abstract void dispatchHotZones(ArrayList<HotZoneEntry> visibleHotZone, ExposeInfo exposeInfo);
}
