/*
 * Lays out the child views of one cell in colCount columns, with a child width derived from the
 * recycler width, margins and gaps. parseItems builds child ViewItems from viewInfos, reusing them
 * by identifier. It then diffs the background, mask, attach and pinned views and returns only the
 * items that were created or replaced. Once the first child has a height, its callback sizes the
 * background, mask, attach and pinned views. setPosition stores section and row and reports each
 * index in exposeIndexes, once per setPosition call, through exposeItemAt.
 */
package com.dianping.gcdynamicmodule.items;

import android.text.TextUtils;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.gcdynamicmodule.objects.ItemModel;
import com.dianping.gcdynamicmodule.objects.ViewState;
import com.dianping.gcdynamicmodule.protocols.ActionCallback;
import com.dianping.gcdynamicmodule.protocols.CellItem;
import com.dianping.picassomodule.utils.PMUtils;
import com.dianping.picassomodule.utils.PMViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScrollSectionItem extends BaseItem implements Cloneable {
    public int colCount;
    /**
     * Rebuilt by each parseItems call that has viewInfos, in JSON order; reused children are
     * included here as well as new ones.
     */
    public ArrayList<ViewItem> cellItems;
    public ViewItem backgroundItem;
    public ViewItem maskItem;
    public ViewItem attachItem;
    public ViewItem pinnedItem;
    /**
     * Indexes that setPosition reports; exposedIndexes, reset on each setPosition, stops the same
     * index being reported twice.
     */
    public Set<Integer> exposeIndexes;
    public int xGap;
    public int subViewWidth;
    /**
     * Never cleared, so entries for identifiers dropped from the JSON remain.
     */
    HashMap<String, ViewItem> itemsByIdentifier;
    private int row;
    private int section;
    private List<Integer> exposedIndexes;

    public ScrollSectionItem(HoloAgent agent) {
        super(agent);
        state = new ViewState();
        itemsByIdentifier = new HashMap<>();
        exposeIndexes = new HashSet<>();
    }

    @Override
    public void parseConfig() {
        // A missing or non-positive colCount becomes 1, which avoids division by zero below.
        colCount = config.optInt("colCount");
        if (colCount <= 0) {
            colCount = 1;
        }
        xGap = config.optInt("xGap");
        int totalGap = getHorizontalMargin() + (colCount - 1) * xGap;
        // For example, a width of 375 after px2dipCut, a horizontal margin of 30, 3 columns and an
        // xGap of 10 give totalGap 30 + 2 × 10 = 50 and subViewWidth (375 − 50) / 3 = 108, using
        // integer division.
        subViewWidth = (PMUtils.px2dipCut(agent.getContext(), PMViewUtils.getRecyclerWidth(agent)) - totalGap) / colCount;
    }

    @Override
    public ViewState getState() {
        return state;
    }

    /**
     * 建立cell子 items
     *
     * @param config
     * @return 返回变化的Items的列表
     */
    @Override
    public List<CellItem> parseItems(JSONObject config) {
        List<CellItem> items = new ArrayList<>();
        setData(config);
        JSONArray cellInfos = this.config.optJSONArray("viewInfos");
        // An empty viewInfos returns before cellItems and the attached views are touched, so they
        // keep their values from the last parse.
        if (cellInfos == null || cellInfos.length() == 0) {
            return items;
        }
        cellItems = new ArrayList<>();
        // 遍历数据，创建CellItem
        int size = cellInfos.length();
        for (int i = 0; i < size; ++i) {
            JSONObject info = cellInfos.optJSONObject(i);
            if (info != null) {
                String identifier = info.optString("identifier");
                ViewItem cur = null;
                if (!TextUtils.isEmpty(identifier)) {
                    cur = itemsByIdentifier.get(identifier);
                }
                // A reused child is kept in cellItems but left out of the returned list, which
                // holds only new or rebuilt views.
                if (PMViewUtils.checkNeedRecreateViewItem(cur, info)) {
                    cur = createItem(info);
                    items.add(cur);
                }

                cellItems.add(cur);
                if (!TextUtils.isEmpty(identifier)) {
                    itemsByIdentifier.put(identifier, cur);
                }
            }
        }
        // 对于backgroundViewInfo和maskInfo，需要区分是整体突变，还是其下的viewInfo突变（新建或rebind）
        JSONObject backConfig = this.config.optJSONObject("backgroundViewInfo");
        // A non-null result means a new view item replaces the stored one; only then is it stored
        // and returned.
        ViewItem newViewItem = PMViewUtils.computeDiffAttachedView(agent, backConfig, backgroundItem);
        if (newViewItem != null) {
            backgroundItem = newViewItem;
            items.add(backgroundItem);
        }
        JSONObject mask = this.config.optJSONObject("maskViewInfo");
        newViewItem = PMViewUtils.computeDiffAttachedView(agent, mask, maskItem);
        if (newViewItem != null) {
            maskItem = newViewItem;
            items.add(maskItem);
        }
        // 对于attach，pinned 收到trigger，内容变化，需要重建（包括首次出现）
        JSONObject attachInfo = this.config.optJSONObject("attachViewInfo");
        newViewItem = PMViewUtils.computeDiffAttachedView(agent, attachInfo, attachItem);
        if (newViewItem != null) {
            attachItem = newViewItem;
            attachContext(attachItem, attachInfo, false);
            items.add(attachItem);
        }

        // Pinned is diffed from the same attachInfo as attach; attachContext gives the two views
        // different triggered flags.
        newViewItem = PMViewUtils.computeDiffAttachedView(agent, attachInfo, pinnedItem);
        if (newViewItem != null) {
            pinnedItem = newViewItem;
            attachContext(pinnedItem, attachInfo, true);
            items.add(pinnedItem);
        }

        // Assumes the loop added at least one child.
        ViewItem first = cellItems.get(0);

        // 首个子item测量出高度后回调，更新背景、蒙层及附加视图的高度
        first.setKeyListener(new ActionCallback() {
            @Override
            public void onComplete() {
                int recommendHeight = PMViewUtils.getRecommendViewHeight(first);
                // Background and mask take the full height including top and bottom margins, while
                // attach and pinned take only the child height. For example, margins of 8 and 12
                // around a 100-high child give 120 and 100.
                int totalHeight = getTopMargin() + recommendHeight + getBottomMargin();

                if (backgroundItem != null) {
                    backgroundItem.layout(agent, totalHeight);
                }

                if (maskItem != null) {
                    maskItem.layout(agent, totalHeight);
                }

                if (pinnedItem != null) {
                    pinnedItem.layout(agent, recommendHeight);
                }

                if (attachItem != null) {
                    attachItem.layout(agent, recommendHeight);
                }
            }
        });

        // When picassoVCInput is already present, the model's callback is called straight away, so
        // the heights are applied during this parse.
        if (first.getItemModel().picassoVCInput != null) {
            first.getItemModel().callback.onComplete();
        }

        return items;
    }

    /**
     * When attachInfo has a context, a copy of that JSON object is modified and assigned.
     * Otherwise a new object is used.
     */
    public void attachContext(ViewItem item, JSONObject attachInfo, boolean isPinned) {
        // The toString round-trip makes a copy, so adding triggered and subViewWidth never changes
        // the context object inside attachInfo.
        JSONObject context = attachInfo.optJSONObject("context");
        if (context == null) {
            context = new JSONObject();
        }
        try {
            context = new JSONObject(context.toString());
            context.put("triggered", isPinned);
            context.put("subViewWidth", subViewWidth);
        } catch (Exception e) {

        }
        item.getItemModel().context = context;
    }

    private ViewItem createItem(JSONObject info) {
        ViewItem cur;
        cur = new ViewItem(info);
        cur.getItemModel().data = info;
        cur.getItemModel().row = subViewWidth;
        cur.getItemModel().identifier = info.optString("jsName");
        cur.getItemModel().name = info.optString("data");
        cur.getItemModel().context = info.optJSONObject("context");
        return cur;
    }

    @Override
    public void setPosition(int section, int index) {
        this.section = section;
        this.row = index;
        // A fresh list on each call means every index in exposeIndexes is reported again whenever
        // the position is set.
        this.exposedIndexes = new ArrayList<>();
        for (Integer exposeIndex : exposeIndexes) {
            exposeItemAt(exposeIndex);
        }
        PMViewUtils.exposeBgMaskView(backgroundItem, section, index, agent.getContext());
        PMViewUtils.exposeBgMaskView(maskItem, section, index, agent.getContext());
    }

    public void exposeItemAt(int index) {
        // Returns early before the first setPosition call, while exposedIndexes is still null, and
        // for indexes already reported.
        if (exposedIndexes != null && !exposedIndexes.contains(index)) { // 判断是否已经曝光
            exposedIndexes.add(index);
        } else {
            return;
        }
        ViewItem item = null;
        // Index i below the child count maps to that child, and an index equal to the count maps
        // to attachItem. With 3 children, 0 to 2 are children, 3 is attach, and higher indexes
        // report nothing.
        if (index < cellItems.size()) {
            item = cellItems.get(index);
        } else if (index == cellItems.size()) {
            item = attachItem;
        }
        if (item != null) {
            ItemModel model = item.getItemModel();
            JSONObject viewInfo = model.data;
            JSONObject data = new JSONObject();
            try {
                data.put("index", index);
                data.put("row", row);
                data.put("section", section);
                // A missing data key is sent as an empty object, as is a missing context.
                data.put("data", viewInfo.has("data") ? viewInfo.opt("data") : new JSONObject());
                data.put("context", model.context != null ? model.context : new JSONObject());
            } catch (JSONException e) {
            }
            item.getItemModel().exposeListener.onItemExpose(item, model, data);
            PMViewUtils.exposeView(viewInfo.optJSONObject("viewMgeInfo"), agent.getContext());
        }
    }

    @Override
    public CellItem findItem(String identifier) {
        // Searches children first, then background, mask, attach and pinned, and returns null when
        // nothing matches; identifier must not be null.
        for (ViewItem item : cellItems != null ? cellItems : new ArrayList<ViewItem>()) {
            if (identifier.equals(item.config.optString("identifier"))) {
                return item;
            }
        }

        CellItem result = null;

        if (backgroundItem != null && identifier.equals(backgroundItem.config.optString("identifier"))) {
            result = backgroundItem;
        } else if (maskItem != null && identifier.equals(maskItem.config.optString("identifier"))) {
            result = maskItem;
        } else if (attachItem != null && identifier.equals(attachItem.config.optString("identifier"))) {
            result = attachItem;
        } else if (pinnedItem != null && identifier.equals(pinnedItem.config.optString("identifier"))) {
            result = pinnedItem;
        }

        return result;
    }

    @Override
    public Object clone() {
        ScrollSectionItem scrollSectionItem = null;
        try {
            scrollSectionItem = (ScrollSectionItem) super.clone();
            if (cellItems != null) {
                // ArrayList.clone and HashMap.clone are shallow, so the copy shares child
                // ViewItems. Only background and mask get their own ViewItem clones, and attach
                // and pinned stay shared.
                scrollSectionItem.cellItems = (ArrayList<ViewItem>) cellItems.clone();
            }
            if (itemsByIdentifier != null) {
                scrollSectionItem.itemsByIdentifier = (HashMap<String, ViewItem>) itemsByIdentifier.clone();
            }
            if (scrollSectionItem.backgroundItem != null) {
                scrollSectionItem.backgroundItem = (ViewItem) backgroundItem.clone();
            }
            if (scrollSectionItem.maskItem != null) {
                scrollSectionItem.maskItem = (ViewItem) maskItem.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            scrollSectionItem = null;
        }
        return scrollSectionItem;
    }
}
