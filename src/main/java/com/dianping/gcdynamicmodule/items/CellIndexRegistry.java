/*
 * Gives small sequential ids to the reuse identifiers of cells, headers and footers, stores a cell
 * type for each identifier, and turns an id back into its type. Each register method first settles
 * on a final identifier, records the type under it and then returns the existing id or the next
 * free one. getCellId scans the matching id map for the key and then reads the type map. Hover
 * configurations sit in their own map, under the same key scheme that getHoverConfig builds for
 * lookup.
 */
package com.dianping.gcdynamicmodule.items;

import android.text.TextUtils;

import com.dianping.gcdynamicmodule.objects.HoverInfo;
import com.dianping.picassomodule.utils.PMConstant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Maps the reuse identifiers of cells, headers and footers to view type ids and keeps the hover configurations.
 */
public class CellIndexRegistry {
    public List<CellSection> cells;
    public Map<String, CellSection> cellsByIdentifier;

    /**
     * Maps a final identifier to its id; ids run 0, 1, 2 in order of first registration, and each
     * kind keeps its own count.
     */
    public Map<String, Integer> cellIds;
    public Map<String, Integer> headerIds;
    public Map<String, Integer> footerIds;
    /**
     * Maps a final identifier to the cellType from its latest registration; getCellId reads these
     * after reversing the id maps.
     */
    public Map<String, Integer> cellTypeValues;
    public Map<String, Integer> headerTypeValues;
    public Map<String, Integer> footerTypeValues;

    public JSONObject hoverConfigJson;
    public com.dianping.agentsdk.framework.CellStatus.LoadingMoreStatus loadingMoreStatus;
    public com.dianping.agentsdk.framework.CellStatus.LoadingStatus loadingStatus;
    public DynamicItem hoverClickHandler;
    public HoverPicassoItem hoverExposeHandler;
    /**
     * Keyed by hoverType name, cell kind name and type joined with underscores; a later config
     * with the same three parts replaces the earlier one.
     */
    public Map<String, HoverInfo> hoverConfigs;
    /**
     * Holds the last non-empty hoverStatusChangedCallBack seen; a config with an empty value keeps
     * the earlier name.
     */
    public String hoverCallbackName;
    /**
     * Overwritten by every accepted registration, so the last config wins; false when the key is
     * absent.
     */
    public boolean autoStopHover;

    /**
     * Keeps the six maps as passed rather than copying them, so registrations show in every holder
     * of those maps; only the identifier and hover maps start empty here.
     */
    public CellIndexRegistry(
            Map<String, Integer> cellIds, Map<String, Integer> headerIds, Map<String, Integer> footerIds,
            Map<String, Integer> cellTypeValues, Map<String, Integer> headerTypeValues, Map<String, Integer> footerTypeValues
    ) {
        this.cellIds = cellIds;
        this.headerIds = headerIds;
        this.footerIds = footerIds;
        this.cellTypeValues = cellTypeValues;
        this.headerTypeValues = headerTypeValues;
        this.footerTypeValues = footerTypeValues;
        this.cellsByIdentifier = new HashMap<>();
        this.hoverConfigs = new HashMap<>();
    }

    /**
     * A non-empty reuseIdentifier is used as is, else "Android_RI_" plus identifier, else an
     * auto-increment name. Example: with two ids taken, an empty reuseIdentifier and identifier
     * "a" give "Android_RI_a" and id 2, and registering it again returns 2.
     */
    public int registerCellId(String identifier, String reuseIdentifier, int cellType) {
        String finalIdenfifier = reuseIdentifier;
        if (TextUtils.isEmpty(reuseIdentifier)) {
            if (TextUtils.isEmpty(identifier)) {
                // Uses the size before insertion, so with 3 ids the name ends in 3 and the new id
                // is 3 as well.
                finalIdenfifier = "Android_RI_AUTO_INCREMENT" + cellIds.size();
            } else {
                finalIdenfifier = "Android_RI_" + identifier;
            }
        }

        // Written before the id lookup, so a repeat registration replaces the stored type even
        // when its id is reused.
        cellTypeValues.put(finalIdenfifier, cellType);

        int id;
        if (cellIds.get(finalIdenfifier) != null) {
            id = cellIds.get(finalIdenfifier);
        } else {
            // size() is the next free id only because this class never removes entries.
            id = cellIds.size();
            cellIds.put(finalIdenfifier, id);
        }

        return id;
    }

    /**
     * Same scheme as registerCellId with the header prefix and header maps; a header and a cell
     * can hold the same id value.
     */
    public int registerHeaderId(String identifier, String reuseIdentifier, int cellType) {
        String finalIdenfifier = reuseIdentifier;
        if (TextUtils.isEmpty(reuseIdentifier)) {
            if (TextUtils.isEmpty(identifier)) {
                finalIdenfifier = "Android_Header_RI_AUTO_INCREMENT" + headerIds.size();
            } else {
                finalIdenfifier = "Android_Header_RI_" + identifier;
            }
        }

        headerTypeValues.put(finalIdenfifier, cellType);

        int id;
        if (headerIds.get(finalIdenfifier) != null) {
            id = headerIds.get(finalIdenfifier);
        } else {
            id = headerIds.size();
            headerIds.put(finalIdenfifier, id);
        }

        return id;
    }

    /**
     * Same scheme as registerCellId with the footer prefix and footer maps.
     */
    public int registerFooterId(String identifier, String reuseIdentifier, int cellType) {
        String finalIdenfifier = reuseIdentifier;
        if (TextUtils.isEmpty(reuseIdentifier)) {
            if (TextUtils.isEmpty(identifier)) {
                finalIdenfifier = "Android_Footer_RI_AUTO_INCREMENT" + footerIds.size();
            } else {
                finalIdenfifier = "Android_Footer_RI_" + identifier;
            }
        }

        footerTypeValues.put(finalIdenfifier, cellType);

        int id;
        if (footerIds.get(finalIdenfifier) != null) {
            id = footerIds.get(finalIdenfifier);
        } else {
            id = footerIds.size();
            footerIds.put(finalIdenfifier, id);
        }

        return id;
    }

    /**
     * Any viewType other than HEADER or FOOTER falls to the cell maps. Example: if
     * registerHeaderId(null, "h", 7) returned 0, getCellId(0, HEADER) finds "h" and returns 7.
     */
    public int getCellId(int cellType, PMConstant.DefaultCellType viewType) {
        if (viewType == PMConstant.DefaultCellType.HEADER) {
            return headerTypeValues.get(findKeyByValue(headerIds, cellType));
        } else if (viewType == PMConstant.DefaultCellType.FOOTER) {
            return footerTypeValues.get(findKeyByValue(footerIds, cellType));
        }

        return cellTypeValues.get(findKeyByValue(cellIds, cellType));
    }

    /**
     * Linear scan that returns the first key whose id equals value, or null when none does; ids
     * are unique, so at most one key matches.
     */
    private String findKeyByValue(Map<String, Integer> dict, int value) {
        String identifier = null;
        for (String key : dict.keySet()) {
            if (value == dict.get(key)) {
                identifier = key;
                break;
            }
        }

        return identifier;
    }

    /**
     * Drops configs that lack cellType or info, and builds the key the same way getHoverConfig
     * does.
     */
    public void registerHoverConfig(HoverInfo info) {
        if (info.cellType == null || info.info == null) {
            return;
        }

        String key = info.hoverType.name() + "_" + info.cellType.name() + "_" + info.type;
        hoverConfigs.put(key, info);

        if (!TextUtils.isEmpty(info.info.optString("hoverStatusChangedCallBack"))) {
            hoverCallbackName = info.info.optString("hoverStatusChangedCallBack");
        }
        this.autoStopHover = info.info.optBoolean("autoStopHover");
    }

    /**
     * Returns null when nothing was registered for the combination; cellType 3 with HEADER builds
     * a key ending in "_HEADER_3".
     */
    public HoverInfo getHoverConfig(PMConstant.HoverType hoverType, int cellType, PMConstant.DefaultCellType cellTypeEnum) {
        String key = hoverType.name() + "_" + cellTypeEnum.name() + "_" + cellType;
        return hoverConfigs.get(key);
    }
}
