/*
 * Turns the hot-zone entries reported during scrolling into HotZone objects and passes them to an
 * attached AdapterFeature. attachFeature must run first: it stores the feature, keeps the
 * feature's list of HotZoneInfo filters and appends the position of the manager's last row to it.
 * Each dispatchHotZones call rebuilds allHotZones and visibleHotZones. visibleHotZones holds only
 * zones whose section and row exactly match a filter. The feature gets the filtered list when
 * filters exist and the full list otherwise.
 */
package com.dianping.shield.node.adapter;

import android.util.Log;

import com.dianping.agentsdk.framework.CellManager;
import com.dianping.shield.entity.ExposeInfo;
import com.dianping.shield.entity.HotZoneInfo;
import com.dianping.shield.entity.SectionPosition;
import com.dianping.shield.entity.CellType;
import com.dianping.shield.feature.AdapterFeature;
import com.dianping.shield.node.adapter.hotzone.HotZone;
import com.dianping.shield.node.adapter.hotzone.HotZoneEntry;
import com.dianping.shield.node.adapter.hotzone.HotZoneType;
import com.dianping.shield.node.cellnode.CellNode;

import java.util.ArrayList;

public class HotZoneAdapter extends BaseHotZoneAdapter {
    /**
     * Null until attachFeature runs; while it is null, getFeatureEntity returns null and
     * dispatchHotZones returns without doing anything.
     */
    protected AdapterFeature feature;
    protected ArrayList<HotZone> allHotZones = new ArrayList<>();
    protected ArrayList<HotZone> visibleHotZones = new ArrayList<>();
    /**
     * Holds the list returned by the feature's getHotZoneInfos, so entries appended here go into
     * that same list.
     */
    protected ArrayList<HotZoneInfo> sectionEntities;

    public HotZoneAdapter(int regionStart, int regionLength) {
        super(regionStart, regionLength);
    }

    @Override
    public SectionPosition getFeatureEntity() {
        if (feature != null) {
            return feature.getSectionPosition();
        }
        return null;
    }

    /**
     * With no sections this falls back to section 0, row 0, and with an empty last section to row
     * 0; for example, three sections whose last has five rows give section 2, row 4.
     */
    public void attachFeature(AdapterFeature feature, CellManager manager) {
        this.feature = feature;
        sectionEntities = feature.getHotZoneInfos();
        int section = 0;
        int row = 0;
        if (manager.dataHolder.sections.size() > 0) {
            section = manager.dataHolder.sections.size() - 1;
            if (manager.dataHolder.getSection(section).rows.size() > 0) {
                row = manager.dataHolder.getSection(section).rows.size() - 1;
            }
        }
        sectionEntities.add(createCellInfo(section, row));
    }

    /**
     * Row -1 maps to a header and -2 to a footer; rows 0 and up are normal cells.
     */
    private HotZoneInfo createCellInfo(CellNode cellNode) {
        int row = cellNode.rowItem.getRowIndex();
        int section = cellNode.rowItem.sectionItem.getSectionIndex();
        CellType type = null;
        if (row >= 0) {
            type = CellType.NORMAL;
        } else if (row == -1) {
            type = CellType.HEADER;
        } else if (row == -2) {
            type = CellType.FOOTER;
        }
        return new HotZoneInfo(section, row, type);
    }

    /**
     * Any row below -2, such as -3, matches no branch and leaves the type null.
     */
    private HotZoneInfo createCellInfo(int section, int row) {
        CellType type = null;
        if (row >= 0) {
            type = CellType.NORMAL;
        } else if (row == -1) {
            type = CellType.HEADER;
        } else if (row == -2) {
            type = CellType.FOOTER;
        }
        return new HotZoneInfo(section, row, type);
    }

    /**
     * The min and max bounds are taken from the same entry and are equal, so this is an exact
     * match on section and row; the cell type is not compared.
     */
    private boolean containsCellInfo(ArrayList<HotZoneInfo> infos, HotZoneInfo targetInfo) {
        boolean result = false;
        if (infos.size() == 0) {
            return false;
        }

        for (int i = 0; i < infos.size(); i++) {
            int min_s = infos.get(i).section;
            int max_s = infos.get(i).section;
            int min_r = infos.get(i).row;
            int max_r = infos.get(i).row;
            if (targetInfo.section >= min_s && targetInfo.section <= max_s && targetInfo.row >= min_r && targetInfo.row <= max_r) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public void dispatchHotZones(ArrayList<HotZoneEntry> hotZoneArray, ExposeInfo exposeInfo) {
        if (hotZoneArray.size() == 0 || feature == null) {
            return;
        }

        // Both lists are cleared first, so each dispatch replaces the previous result rather than
        // adding to it.
        allHotZones.clear();
        visibleHotZones.clear();
        for (int i = 0; i < hotZoneArray.size(); i++) {
            HotZoneType hotZoneType = hotZoneArray.get(i).hotZoneType;
            CellNode cellNode = hotZoneArray.get(i).cellNode;
            // Processing stops at the first entry without a cell node, so entries after it are not
            // reported.
            if (cellNode == null) {
                break;
            }
            HotZoneInfo cellInfo = createCellInfo(cellNode);
            HotZone hotZone = new HotZone(cellInfo, hotZoneType);
            if (containsCellInfo(sectionEntities, cellInfo)) {
                visibleHotZones.add(hotZone);
            }
            allHotZones.add(hotZone);
            Log.d("tab", "--------------前indexsection" + hotZone.cellInfo.section + "row" + hotZone.cellInfo.row + "Location" + hotZone.type);
        }
        // An empty filter list means every collected zone is reported.
        if (sectionEntities.size() > 0) {
            feature.onHotZonesChanged(visibleHotZones, exposeInfo);
        } else {
            feature.onHotZonesChanged(allHotZones, exposeInfo);
        }
    }
}
