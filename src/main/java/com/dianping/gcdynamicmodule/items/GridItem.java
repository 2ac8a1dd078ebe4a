/*
 * Turns a JSON config into a grid cell with optional background and mask views, and lays out its
 * child views inside it. parseConfig reads sizes, gaps, margins, track sizes, per-child placement
 * and named areas, converts dp to px, and builds the GridDrawInfo that computes each child's box.
 * parseItems must run after parseConfig, because it reads that draw info. It creates or reuses one
 * ViewItem per viewInfos entry, copies each computed width and height into the item's model, and
 * sets up a deferred relayout for the first child whose height came out as zero. setPosition
 * reports exposure for every child, findItem looks up a child by identifier, and clone copies the
 * grid for reuse.
 */
package com.dianping.gcdynamicmodule.items;

import android.text.TextUtils;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.ScreenUtils;
import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.gcdynamicmodule.objects.ViewState;
import com.dianping.gcdynamicmodule.protocols.CellItem;
import com.dianping.gcdynamicmodule.protocols.ActionCallback;
import com.dianping.picassomodule.utils.PMConstant;
import com.dianping.picassomodule.utils.PMUtils;
import com.dianping.picassomodule.utils.PMViewUtils;
import com.dianping.picassomodule.widget.cssgrid.GridDescription;
import com.dianping.picassomodule.widget.cssgrid.GridDrawInfo;
import com.dianping.picassomodule.widget.cssgrid.GridItemDescription;
import com.dianping.picassomodule.widget.cssgrid.GridItemDrawInfo;
import com.dianping.picassomodule.widget.cssgrid.GridSeperationLineDescription;
import com.dianping.picassomodule.widget.cssgrid.GridTemplateDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宫格Item 有一个GridDescription描述 有多个子item
 */

public class GridItem extends BaseItem implements Cloneable{
    //宫格选择时候的行为
    public int selectionStyle;
    //计算的时候保留结果
    public GridDrawInfo gridDrawInfo;
    /**
     * Keyed by each viewInfo's "identifier" and kept across parseItems calls, so a later parse can
     * reuse an earlier ViewItem instead of creating a new one; entries without an identifier are
     * never stored.
     */
    HashMap<String, ViewItem> viewCache;
    /**
     * Rebuilt on every parseItems call that has viewInfos, in viewInfos order, so list positions
     * line up with gridDrawInfo.mGridItemDrawInfos and with the index sent by setPosition.
     */
    public ArrayList<ViewItem> views;
    /**
     * Kept between parses so that PMViewUtils.computeDiffAttachedView can compare the new
     * backgroundViewInfo against the current item.
     */
    public ViewItem backgroundView;
    public ViewItem maskView;

    /**
     * Starts with a fresh ViewState, an empty cache and no views; gridDrawInfo stays null until
     * parseConfig runs.
     */
    public GridItem(HoloAgent agent) {
        super(agent);
        this.state = new ViewState();
        viewCache = new HashMap<String, ViewItem>();
        views = new ArrayList<>();
    }

    @Override
    public void parseConfig() {
        this.selectionStyle = config.optInt("gridSelectionStyle");
        GridDescription gridDescription = new GridDescription();
        // The grid always spans the full recycler width, while height is set only when the config
        // gives one.
        gridDescription.width = PMViewUtils.getRecyclerWidth(agent);
        if(this.config.has("height")) {
            gridDescription.height = ViewUtils.dip2px(this.agent.getContext(), this.config.optInt("height"));
        }
        // Gaps and margins arrive in dp and are stored in px; a missing gap key reads as 0 through
        // optInt.
        gridDescription.xGap = ViewUtils.dip2px(this.agent.getContext(), this.config.optInt("xGap"));
        gridDescription.yGap = ViewUtils.dip2px(this.agent.getContext(), this.config.optInt("yGap"));
        gridDescription.leftMargin = ViewUtils.dip2px(this.agent.getContext(), this.getLeftMargin());
        gridDescription.rightMargin = ViewUtils.dip2px(this.agent.getContext(), this.getRightMargin());
        gridDescription.topMargin = ViewUtils.dip2px(this.agent.getContext(), this.getTopMargin());
        gridDescription.bottomMargin = ViewUtils.dip2px(this.agent.getContext(), this.getBottomMargin());
        int columnCount = this.config.optInt("colCount");
        // A missing, zero or negative colCount falls back to one column, so "colCount": 0 gives 1.
        // rowCount is passed through unchanged, and a missing key gives 0.
        gridDescription.columnCount = columnCount <= 0 ? 1 : columnCount;
        gridDescription.rowCount = this.config.optInt("rowCount");
        // The style is taken by enum ordinal, so "gridSeparatorLineStyle": 1 picks the second
        // constant, and a missing key picks the first.
        gridDescription.gridSeperationLineDescription = new GridSeperationLineDescription(this.config.optString("gridSeparatorLineColor"), GridSeperationLineDescription.GridSeperationLineStyle.values()[this.config.optInt("gridSeparatorLineStyle")]);
        final JSONArray viewInfos = this.config.optJSONArray("viewInfos");
        ArrayList<GridItemDescription> gridItemDescriptions = new ArrayList<>();
        // Exactly one description is added per viewInfos entry, even for entries that are not
        // objects or lack gridItemInfo (those get a default description), so description i always
        // belongs to viewInfos entry i.
        if(viewInfos != null && viewInfos.length() > 0) {
            for(int i = 0; i < viewInfos.length(); i++) {
                if(viewInfos.optJSONObject(i) == null || !viewInfos.optJSONObject(i).has("gridItemInfo")) {
                    gridItemDescriptions.add(new GridItemDescription());
                } else {
                    JSONObject gridItemInfo = viewInfos.optJSONObject(i).optJSONObject("gridItemInfo");
                    String gridAreaTag = gridItemInfo.optString("gridAreaTag");
                    JSONObject marginInfo = gridItemInfo.optJSONObject("marginInfo");
                    // Without a gridAreaTag the child is placed by position. rowStart and colStart
                    // default to -1 and both spans default to 1, so {"colStart":2} becomes row -1,
                    // col 2, span 1x1.
                    if(TextUtils.isEmpty(gridAreaTag)) {
                        // Each margin is converted from dp to px; when marginInfo is absent, all
                        // four margins are zero.
                        if(marginInfo != null) {
                            gridItemDescriptions.add(
                                    new GridItemDescription(gridItemInfo.optInt("rowStart", -1),
                                            gridItemInfo.optInt("colStart", -1),
                                            gridItemInfo.optInt("rowSpan", 1),
                                            gridItemInfo.optInt("colSpan", 1),
                                            ViewUtils.dip2px(this.agent.getContext(), marginInfo.optInt("leftMargin")),
                                            ViewUtils.dip2px(this.agent.getContext(), marginInfo.optInt("topMargin")),
                                            ViewUtils.dip2px(this.agent.getContext(), marginInfo.optInt("rightMargin")),
                                            ViewUtils.dip2px(this.agent.getContext(), marginInfo.optInt("bottomMargin"))
                                    )
                            );
                        } else {
                            gridItemDescriptions.add(
                                    new GridItemDescription(gridItemInfo.optInt("rowStart", -1),
                                            gridItemInfo.optInt("colStart", -1),
                                            gridItemInfo.optInt("rowSpan", 1),
                                            gridItemInfo.optInt("colSpan", 1),
                                            0, 0, 0, 0));
                        }
                    } else {
                        // With a gridAreaTag the tag is passed along with the same positional
                        // fields and margin handling, so the named area can be matched against
                        // gridAreas.
                        if(marginInfo != null) {
                            gridItemDescriptions.add(
                                    new GridItemDescription(gridItemInfo.optString("gridAreaTag"),
                                            gridItemInfo.optInt("rowStart", -1),
                                            gridItemInfo.optInt("colStart", -1),
                                            gridItemInfo.optInt("rowSpan", 1),
                                            gridItemInfo.optInt("colSpan", 1),
                                            ViewUtils.dip2px(this.agent.getContext(), marginInfo.optInt("leftMargin")),
                                            ViewUtils.dip2px(this.agent.getContext(), marginInfo.optInt("topMargin")),
                                            ViewUtils.dip2px(this.agent.getContext(), marginInfo.optInt("rightMargin")),
                                            ViewUtils.dip2px(this.agent.getContext(), marginInfo.optInt("bottomMargin"))
                                    )
                            );
                        } else {
                            gridItemDescriptions.add(
                                    new GridItemDescription(gridItemInfo.optString("gridAreaTag"),
                                            gridItemInfo.optInt("rowStart", -1),
                                            gridItemInfo.optInt("colStart", -1),
                                            gridItemInfo.optInt("rowSpan", 1),
                                            gridItemInfo.optInt("colSpan", 1),
                                            0, 0, 0, 0));
                        }
                    }
                }
            }
        }
        gridDescription.gridItemDescription = gridItemDescriptions;

        ArrayList<GridTemplateDescription> gridTemplateDescriptionColumnWidth = new ArrayList<>();
        final JSONArray colWidthsArray = this.config.optJSONArray("gridColWidths");
        if(colWidthsArray != null) {
            for(int index = 0; index < colWidthsArray.length(); index++) {
                String value = colWidthsArray.optString(index);
                // "%" is tested before "fr", and anything else is read as a plain number. For
                // example, "50%" gives percentage 50, "1fr" gives weight 1, and "80" gives a pixel
                // entry of 80 passed through ViewUtils.dip2px. Text that is not numeric once the suffix is cut
                // throws NumberFormatException.
                if(value.contains("%")) {
                    gridTemplateDescriptionColumnWidth.add(
                            new GridTemplateDescription(GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PERCENTAGE,
                                    Float.valueOf(value.substring(0, value.indexOf("%")))));
                } else if(value.contains("fr")) {
                    gridTemplateDescriptionColumnWidth.add(
                            new GridTemplateDescription(GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_WEIGHT,
                                    Float.valueOf(value.substring(0, value.indexOf("fr")))));
                } else {
                    gridTemplateDescriptionColumnWidth.add(
                            new GridTemplateDescription(GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PIXEL,
                                    ViewUtils.dip2px(this.agent.getContext(), Float.valueOf(value))));
                }
            }
        }
        gridDescription.gridTemplateDescriptionColumnWidth = gridTemplateDescriptionColumnWidth;

        ArrayList<GridTemplateDescription> gridTemplateDescriptionRowHeight = new ArrayList<>();
        final JSONArray rowHeightsArray = this.config.optJSONArray("gridRowHeights");
        if(rowHeightsArray != null) {
            for(int index = 0; index < rowHeightsArray.length(); index++) {
                // Row heights use the same "%", then "fr", then plain-number parsing as the column
                // widths above, so "2fr" becomes a weight of 2 and "40" becomes 40 dp in px.
                String value = rowHeightsArray.optString(index);
                if(value.contains("%")) {
                    gridTemplateDescriptionRowHeight.add(
                            new GridTemplateDescription(GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PERCENTAGE,
                                    Float.valueOf(value.substring(0, value.indexOf("%")))));
                } else if(value.contains("fr")) {
                    gridTemplateDescriptionRowHeight.add(
                            new GridTemplateDescription(GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_WEIGHT,
                                    Float.valueOf(value.substring(0, value.indexOf("fr")))));
                } else {
                    gridTemplateDescriptionRowHeight.add(
                            new GridTemplateDescription(GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PIXEL,
                                    ViewUtils.dip2px(this.agent.getContext(), Float.valueOf(value))));
                }
            }
        }
        gridDescription.gridTemplateDescriptionRowHeight = gridTemplateDescriptionRowHeight;

        // Builds a jagged matrix of area tags, one string array per row. A row entry that is not a
        // JSON array stays null in the matrix, and when gridAreas is missing or empty,
        // gridAreasDescription is left unset.
        final JSONArray gridAreas = this.config.optJSONArray("gridAreas");
        if(gridAreas != null && gridAreas.length() > 0) {
            String[][] gridAreaTagTmp = new String[gridAreas.length()][];
            for(int index = 0; index < gridAreas.length(); index++) {
                JSONArray rowArray = gridAreas.optJSONArray(index);
                if(rowArray != null) {
                    gridAreaTagTmp[index] = new String[rowArray.length()];
                    for(int j = 0; j < rowArray.length(); j++) {
                        gridAreaTagTmp[index][j] = rowArray.optString(j);
                    }
                }
            }
            gridDescription.gridAreasDescription = gridAreaTagTmp;
        }

        // The draw info is built only after every field of the description is filled, and
        // parseItems later reads the per-child boxes from it.
        this.gridDrawInfo = new GridDrawInfo(gridDescription);
    }

    @Override
    public ViewState getState() {
        // Returns the ViewState created in the constructor.
        return state;
    }

    @Override
    public List<CellItem> parseItems(JSONObject data) {
        // Stores the incoming data first; the config is then read from this object, not from the
        // data argument.
        this.setData(data);
        List<CellItem> items = new ArrayList<>();
        final JSONArray viewInfos = this.config.optJSONArray("viewInfos");
        // With no viewInfos, an empty list is returned before views is touched, so the previous
        // children stay in place.
        if(viewInfos == null || viewInfos.length() == 0) {
            return items;
        }
        GridItemDrawInfo[] gridItemDrawInfos = gridDrawInfo.mGridItemDrawInfos;
        //这个函数用来查找GridDescription/GridDrawInfo中判定自身高度为0的Item
        final int emptyIndex = indexOfZeroHeight(gridItemDrawInfos);
        // The list is rebuilt on each call, while the cache keeps the item objects.
        views = new ArrayList<ViewItem>();
        for(int index = 0; index < viewInfos.length(); index++) {
            //拿到Json格式的viewInfo
            JSONObject viewInfo = viewInfos.optJSONObject(index);
            if(viewInfo != null) {
                String jsName = viewInfo.optString("identifier");
                //尝试从viewCache中取得如果得到的话需要计算是否重新new一个
                ViewItem viewItem = (TextUtils.isEmpty(jsName)) ? null : viewCache.get(jsName);
                // Only newly created items go into the returned list; a reused cached item is
                // placed in views but is not returned again.
                if(PMViewUtils.checkNeedRecreateViewItem(viewItem, viewInfo)) {
                    viewItem = createItem(viewInfo);
                    items.add(viewItem);
                }
                // With emptyIndex 1, the children at indexes 2 and up are marked Second, and the
                // child at index 1 is not.
                if(index > emptyIndex && emptyIndex != -1) {
                    viewItem.getItemModel().computeStep = PMConstant.VCViewComputeStep.Second;
                }
                // The model's row field receives the child's computed width and section receives
                // its height, both converted from px to dp.
                viewItem.getItemModel().row = PMUtils.px2dipCut(this.agent.getContext(), gridItemDrawInfos[index].mViewWidth);
                viewItem.getItemModel().section = PMUtils.px2dipCut(this.agent.getContext(), gridItemDrawInfos[index].mViewHeight);
                views.add(viewItem);
                if(!TextUtils.isEmpty(jsName)) {
                    viewCache.put(jsName, viewItem);
                }
            }
        }
        JSONObject backgroundViewInfo = this.config.optJSONObject("backgroundViewInfo");
        // A non-null result is a new attached item: it replaces the stored background and is
        // returned so it gets rendered. A null result leaves the current background as it is.
        ViewItem bgViewItem = PMViewUtils.computeDiffAttachedView(agent, backgroundViewInfo, backgroundView);
        if(bgViewItem != null) {
            backgroundView = bgViewItem;
            items.add(bgViewItem);
        }
        JSONObject maskViewInfo = this.config.optJSONObject("maskViewInfo");
        ViewItem mkViewItem = PMViewUtils.computeDiffAttachedView(agent, maskViewInfo, maskView);
        if(mkViewItem != null) {
            maskView = mkViewItem;
            items.add(mkViewItem);
        }
        // The bounds check keeps the callback off when no child has zero height (-1) or when the
        // index is past the views actually built.
        if(emptyIndex >= 0 && emptyIndex < views.size()) {
            final ViewItem lastItem = views.get(emptyIndex);
            lastItem.setKeyListener(new ActionCallback() {
                @Override
                public void onComplete() {
                    // The child's recommended height in dp is converted to px and fed back into
                    // the draw info, which can change the boxes from emptyIndex onward.
                    gridDrawInfo.setGridItemRecommend(emptyIndex, ViewUtils.dip2px(agent.getContext(), PMViewUtils.getRecommendViewHeight(lastItem)));
                    GridItemDrawInfo[] gridItemDrawInfos = gridDrawInfo.mGridItemDrawInfos;
                    //重新计算其他的GridView高度
                    for(int index = emptyIndex; index < viewInfos.length(); index++) {
                        views.get(index).getItemModel().section = PMUtils.px2dipCut(agent.getContext(), gridItemDrawInfos[index].mViewHeight);
                    }
                    // The background and mask are laid out again with the new total grid height in
                    // dp, so they cover the grown grid.
                    if(GridItem.this.backgroundView != null) {
                        GridItem.this.backgroundView.layout(agent, ScreenUtils.px2dip(agent.getContext(), gridDrawInfo.getGridHeight()));
                    }
                    if(GridItem.this.maskView != null) {
                        GridItem.this.maskView.layout(agent, ScreenUtils.px2dip(agent.getContext(), gridDrawInfo.getGridHeight()));
                    }
                }
            });
            // When the child already has picassoVCInput, the model's callback runs at once instead
            // of waiting for a later compute to finish.
            if(lastItem.getItemModel().picassoVCInput != null) {
                lastItem.getItemModel().callback.onComplete();
            }
        }
        return items;
    }

    /**
     * Linear scan that returns the first index whose computed height is exactly 0, or -1 when
     * every child has a height.
     */
    private int indexOfZeroHeight(GridItemDrawInfo[] itemDrawInfos) {
        for(int i = 0; i < itemDrawInfos.length; i++) {
            if(itemDrawInfos[i].mViewHeight == 0) {
                return i;
            }
        }
        return -1;
    }

    private ViewItem createItem(JSONObject itemData) {
        // Model fields are read from fixed keys: identifier from "jsName", name from the string at
        // "data", and context from "context"; the cache key in parseItems comes from "identifier"
        // instead.
        ViewItem viewItem = new ViewItem(itemData);
        viewItem.getItemModel().data = itemData;
        viewItem.getItemModel().identifier = itemData.optString("jsName");
        viewItem.getItemModel().name = itemData.optString("data");
        viewItem.getItemModel().context = itemData.optJSONObject("context");
        return viewItem;
    }

    @Override
    public void setPosition(int section, int row) {
        ViewItem v;
        // One exposure is fired per child in views order. For example, the child at index 2 with
        // section 1 and row 0 gets {"index":2,"row":0,"section":1,...}.
        for(int index = 0; index < views.size(); index++) {
            v = views.get(index);
            com.dianping.gcdynamicmodule.objects.ItemModel state = v.getItemModel();
            JSONObject data = state.data;
            JSONObject selectParams = new JSONObject();
            try {
                selectParams.put("index", index);
                selectParams.put("row", row);
                selectParams.put("section", section);
                // A missing "data" or context is replaced by an empty JSON object, so listeners
                // always receive both keys.
                selectParams.put("data", data.has("data") ? data.opt("data") : new JSONObject());
                selectParams.put("context", state.context != null ? state.context : new JSONObject());
            } catch(JSONException e) {
            }
            state.exposeListener.onItemExpose(v, state, selectParams);
            PMViewUtils.exposeView(data.optJSONObject("viewMgeInfo"), agent.getContext());
        }
        // Background and mask exposures run after all the children and use the same section and
        // row.
        PMViewUtils.exposeBgMaskView(backgroundView, section, row, agent.getContext());
        PMViewUtils.exposeBgMaskView(maskView, section, row, agent.getContext());
    }


    @Override
    public CellItem findItem(String identifier) {
        // Search order is children first, then the background, then the mask, and the first match
        // is returned; null is returned when nothing matches.
        for(ViewItem viewItem : views) {
            if(identifier.equals(viewItem.config.optString("identifier"))) {
                return viewItem;
            }
        }
        if(backgroundView != null && identifier.equals(backgroundView.config.optString("identifier"))) {
            return backgroundView;
        } else if(maskView != null && identifier.equals(maskView.config.optString("identifier"))) {
            return maskView;
        }
        return null;
    }

    @Override
    public Object clone() {
        GridItem item = null;
        try {
            // super.clone copies the fields shallowly, so each shared member that needs a separate
            // copy is replaced below.
            item = (GridItem) super.clone();
            if(item.gridDrawInfo != null) {
                item.gridDrawInfo = (GridDrawInfo) this.gridDrawInfo.clone();
            }
            if(this.views != null) {
                // ArrayList.clone and HashMap.clone copy only the containers, so the clone and the
                // original still share the same ViewItem objects.
                item.views = (ArrayList<ViewItem>) this.views.clone();
            }
            if(this.viewCache != null) {
                item.viewCache = (HashMap<String, ViewItem>) this.viewCache.clone();
            }
            if(this.backgroundView != null) {
                item.backgroundView = (ViewItem) this.backgroundView.clone();
            }
            if(item.maskView != null) {
                item.maskView = (ViewItem) this.maskView.clone();
            }
        } catch(CloneNotSupportedException e) {
            // On CloneNotSupportedException the stack trace is printed and null is returned, so
            // callers must check the result.
            e.printStackTrace();
            item = null;
        }
        return item;
    }

}
