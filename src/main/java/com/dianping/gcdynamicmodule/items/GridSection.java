/*
 * Builds a grid section with one GridCellItem container for each entry in the section's viewInfos.
 * The container cached under an entry's identifier is kept only when it reports changed data;
 * otherwise a new one is made. Each container turns its entry into cell items, gets an id as its
 * position and is cached again. Helper methods read gaps, column count and margins from
 * sectionInfo and derive the width of one column.
 */
package com.dianping.gcdynamicmodule.items;

import android.text.TextUtils;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.ScreenUtils;
import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.picassomodule.utils.PMConstant;
import com.dianping.picassomodule.utils.PMViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 宫格类型
 */
public class GridSection extends CellSection {
    public GridSection(HoloAgent agent) {
        super(agent);
    }

    /**
     * Goes through viewInfos in order and skips entries that are not objects. Every parsed item
     * goes into the returned list, and every container is appended to cellItems. Without viewInfos
     * the result is empty and cellItems is left as it was.
     */
    @Override
    public List<com.dianping.gcdynamicmodule.protocols.CellItem> buildExtraCells(Map<String, com.dianping.gcdynamicmodule.protocols.ItemContainer> itemsCache) {
        List<com.dianping.gcdynamicmodule.protocols.CellItem> changedList = new ArrayList<>();
        JSONArray infos = this.sectionInfo.optJSONArray("viewInfos");
        if (infos == null || infos.length() == 0) {
            return changedList;
        }
        for (int i = 0; i < infos.length(); i++) {
            // 遍历创建每一个子元素的配置项
            JSONObject viewConfig = infos.optJSONObject(i);
            if (viewConfig == null) continue;

            String identifier = viewConfig.optString("identifier");
            // Every grid entry registers with this same view type ordinal, whatever it contains.
            int viewType = PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeWaterFall.ordinal();
            com.dianping.gcdynamicmodule.protocols.ItemContainer container = null;
            if (!TextUtils.isEmpty(identifier)) {
                container = this.itemsByIdentifier.get(identifier);
                // The cached item's getParent() result is what gets checked, reused and cached
                // below.
                if (container != null) {
                    container = container.getParent();
                }
            }
            // The cached container is kept only when it exists and isDataChanged returns true for
            // this config; otherwise a new GridCellItem built from the config is used.
            if (container == null || !container.isDataChanged(viewConfig)) {
                // 创建每一个子元素的Item
                container = this.createCellItem(viewConfig);
            }
            List<com.dianping.gcdynamicmodule.protocols.CellItem> items = container.parseItems(viewConfig);
            changedList.addAll(items);
            // The id is fetched after parseItems, so the position is set only after parsing.
            int localIndex = this.cellIdProvider.obtainFooterCellId(viewConfig.optString("identifier"), viewConfig.optString("reuseIdentifier"), viewType);
            container.getState().position = localIndex;
            this.cellItems.add(container);

            // 把配置好的Items注册到缓存集合
            if (!TextUtils.isEmpty(identifier)) {
                // Entries without identifier are never put into itemsCache.
                itemsCache.put(identifier, container);
            }
        }
        return changedList;
    }

    // 创建每一个子元素的Item
    private com.dianping.gcdynamicmodule.protocols.ItemContainer createCellItem(JSONObject config) {
        com.dianping.gcdynamicmodule.protocols.ItemContainer item = new GridCellItem(this.agent, this);
        item.setData(config);
        return item;
    }

    /*********************************************Util Func**********************************************************************/
    public int getXGap() {
        // 0 when xGap is absent; the same holds for yGap.
        return this.sectionInfo.optInt("xGap");
    }

    public int getYGap() {
        return this.sectionInfo.optInt("yGap");
    }

    public int getColCount() {
        int result = this.sectionInfo.optInt("colCount");
        // A missing, zero or negative colCount becomes 1, so width math never divides by zero.
        return result <= 0 ? 1 : result;
    }

    /**
     * 0 when marginInfo is absent or not an object; getRightMargin behaves the same way.
     */
    public int getLeftMargin() {
        if (this.sectionInfo.has("marginInfo")) {
            JSONObject marginInfo = this.sectionInfo.optJSONObject("marginInfo");
            if (marginInfo != null) {
                return marginInfo.optInt("leftMargin");
            }
        }
        return 0;
    }

    public int getRightMargin() {
        if (this.sectionInfo.has("marginInfo")) {
            JSONObject marginInfo = this.sectionInfo.optJSONObject("marginInfo");
            if (marginInfo != null) {
                return marginInfo.optInt("rightMargin");
            }
        }
        return 0;
    }

    /**
     * Subtracts one xGap per column boundary plus both margins, then splits the rest across the columns. Example:
     * width 375, xGap 10 and margins 15 + 15 with 3 columns give 20 + 30 = 50; (375 − 50) / 3 = 108.
     */
    public int getCellWidth() {
        // Uses the clamped column count, so one column leaves no gap term.
        int xGap = this.sectionInfo.optInt("xGap") * (getColCount() - 1);
        if (this.sectionInfo.has("marginInfo")) {
            JSONObject marginInfo = this.sectionInfo.optJSONObject("marginInfo");
            if (marginInfo != null) {
                xGap += (marginInfo.optInt("leftMargin") + marginInfo.optInt("rightMargin"));
            }
        }
        int colCount = this.sectionInfo.optInt("colCount");
        colCount = colCount <= 0 ? 1 : colCount;
        // The recycler width is converted from px to dp before gaps and margins are taken off, so
        // those config values count as dp.
        return (ScreenUtils.px2dip(this.agent.getContext(), PMViewUtils.getRecyclerWidth(this.agent)) - xGap) / colCount;
    }
}
