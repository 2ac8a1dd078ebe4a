/*
 * Builds and lays out a grid of scrollable sub views from the "viewInfos" array in the config,
 * plus optional background, mask, attach and overlay views, and reports exposure of those views
 * page by page. parseConfig turns the config into grid geometry and scroll flags and must run
 * before parseItems, since cellWidth feeds into the items and contexts it builds. parseItems
 * reuses views by identifier across calls through itemsByIdentifier and only returns the views it
 * newly created. setPosition records the outer section and row and exposes the first page; later
 * pages are exposed through exposeSection, which remembers the pages it has already exposed.
 */
package com.dianping.gcdynamicmodule.items;

import android.text.TextUtils;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.gcdynamicmodule.objects.ItemModel;
import com.dianping.gcdynamicmodule.objects.ViewState;
import com.dianping.gcdynamicmodule.protocols.ActionCallback;
import com.dianping.gcdynamicmodule.protocols.CellItem;
import com.dianping.picassomodule.utils.PMConstant;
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

public class ScrollGroupItem extends BaseItem implements Cloneable {

    /**
     * Grid views in viewInfos order, rebuilt on each parseItems call; exposeSection and exposeItem
     * index into it by page.
     */
    public ArrayList<ViewItem> items;

    /**
     * Keeps views across parseItems calls, keyed by their "identifier", so an unchanged view can
     * be reused instead of recreated.
     */
    HashMap<String, ViewItem> itemsByIdentifier;

    public ViewItem backgroundItem;

    public ViewItem maskItem;

    public ViewItem attachItem;

    public ViewItem overlayItem;

    public int colCount;

    public int rowCount;

    public int xGap;

    public int yGap;

    public int galleryGap;

    /// 卡片宽度
    public int cellWidth;

    public boolean loopScroll;

    public boolean verticalScroll;

    public boolean galleryScroll;

    /// 自动滚动间隔
    public int autoLoopInterval;

    /**
     * Pages already exposed; null until setPosition runs, and exposeSection does nothing while it
     * is null.
     */
    private Set exposedSections;

    /**
     * Outer section and row from setPosition, copied into every exposure payload.
     */
    private int exposedSection;

    private int exposedRow;

    /**
     * The state object is created once here and returned as is by getState.
     */
    public ScrollGroupItem(HoloAgent agent) {
        super(agent);
        state = new ViewState();
        itemsByIdentifier = new HashMap<>();
    }

    @Override
    public void parseConfig(){
        // Counts of zero or less become 1, so the page size colCount * rowCount is at least 1.
        colCount = config.optInt("colCount");
        rowCount = config.optInt("rowCount");
        if (colCount <= 0) {
            colCount = 1;
        }
        if (rowCount <= 0) {
            rowCount = 1;
        }
        xGap = config.optInt("xGap");
        yGap = config.optInt("yGap");
        galleryGap = config.optInt("galleryGap");
        // Config seconds become milliseconds, so 2.5 gives 2500; a missing key gives NaN from
        // optDouble, and casting NaN to int gives 0.
        autoLoopInterval = (int)(1000 * config.optDouble("autoLoopInterval"));
        int scrollStyle = config.optInt("scrollStyle");
        // LoopPage and GalleryLoopPage both loop; GalleryPage and GalleryLoopPage both set
        // galleryScroll below.
        if (scrollStyle == PMConstant.ScrollStyle.LoopPage.ordinal() ||
                scrollStyle == PMConstant.ScrollStyle.GalleryLoopPage.ordinal()) {
            loopScroll = true;
        } else {
            loopScroll = false;
        }

        if (config.optInt("scrollDirection") == Orientation.Vertical.ordinal()) {
            verticalScroll = true;
        } else {
            verticalScroll = false;
        }

        if (scrollStyle == PMConstant.ScrollStyle.GalleryPage.ordinal() ||
                scrollStyle == PMConstant.ScrollStyle.GalleryLoopPage.ordinal()) {
            galleryScroll = true;
        } else {
            galleryScroll = false;
        }

        int horizontalMargin = getHorizontalMargin();
        int imgW = PMUtils.px2dipCut(agent.getContext(), PMViewUtils.getRecyclerWidth(agent));
        // Width left after the margin and the gaps between columns is split evenly with integer
        // division; a width of 375 dp, margin 30, 3 columns and xGap 10 give (375 - (30 + 20)) / 3
        // = 108.
        cellWidth = (imgW - (horizontalMargin + ((colCount - 1) * xGap))) / colCount;
    }

    @Override
    public ViewState getState() {
        return state;
    }

    @Override
    public List<CellItem> parseItems(JSONObject data) {
        // Holds only the views created in this call, not the reused ones; this.items holds every
        // grid view.
        List<CellItem> items = new ArrayList<>();
        setData(data);
        // viewInfos
        JSONArray viewInfos = config.optJSONArray("viewInfos");
        // With no viewInfos the earlier grid and the attached views stay as they were.
        if (viewInfos == null || viewInfos.length() == 0) {
            return items;
        }
        this.items = new ArrayList<>();
        for(int i = 0; i < viewInfos.length(); i++){
            JSONObject viewInfo = viewInfos.optJSONObject(i);
            if(viewInfo != null){
                String identifier = viewInfo.optString("identifier");
                ViewItem oldItem = null;
                if(!TextUtils.isEmpty(identifier)){
                    oldItem = itemsByIdentifier.get(identifier);
                }
                ViewItem item = oldItem;
                // A cached view is kept only when PMViewUtils decides it does not need recreating;
                // otherwise a new view is made and returned to the caller.
                if(PMViewUtils.checkNeedRecreateViewItem(item, viewInfo)){
                    item = createItem(viewInfo);
                    items.add(item);
                }
                this.items.add(item);
                if(!TextUtils.isEmpty(identifier)){
                    itemsByIdentifier.put(identifier, item);
                }
            }
        }
        JSONObject backgroundViewInfo = config.optJSONObject("backgroundViewInfo");
        // computeDiffAttachedView gives null when nothing new is needed, so the earlier background
        // is kept and is not returned again.
        ViewItem background = PMViewUtils.computeDiffAttachedView(agent, backgroundViewInfo, backgroundItem);
        if(background != null){
            backgroundItem = background;
            items.add(backgroundItem);
        }
        JSONObject maskViewInfo = config.optJSONObject("maskViewInfo");
        ViewItem mask = PMViewUtils.computeDiffAttachedView(agent, maskViewInfo, maskItem);
        if(mask != null){
            maskItem = mask;
            items.add(maskItem);
        }
        JSONObject viewInfo = config.optJSONObject("attachViewInfo");
        ViewItem attach = PMViewUtils.computeDiffAttachedView(agent, viewInfo, attachItem);
        if(attach != null){
            attachItem = attach;
            // Attach gets triggered false and the overlay gets true, so the two views built from
            // the same info can tell themselves apart.
            attachContext(attachItem, viewInfo, false);
            items.add(attachItem);
        }
        ViewItem overlay = PMViewUtils.computeDiffAttachedView(agent, viewInfo, overlayItem);
        if(overlay != null){
            overlayItem = overlay;
            attachContext(overlay, viewInfo, true);
            items.add(overlay);
        }

        final ViewItem first = this.items.get(0);
        // Once the first grid view reports it is done, every row is taken to be that view's
        // height; with itemHeight 100, rowCount 2 and yGap 8 the content is 208, background and
        // mask also get the top and bottom margins, while attach and overlay get only the content
        // height.
        first.setKeyListener(new ActionCallback() {
            @Override
            public void onComplete() {
                int itemHeight = PMViewUtils.getRecommendViewHeight(first);

                int contentHeight = itemHeight * rowCount + yGap * Math.max(rowCount - 1, 0);
                int height = getTopMargin() + contentHeight + getBottomMargin();
                if(backgroundItem != null){
                    backgroundItem.layout(agent, height);
                }
                if(maskItem != null){
                    maskItem.layout(agent, height);
                }
                if(overlayItem != null){
                    overlayItem.layout(agent, contentHeight);
                }
                if(attachItem != null){
                    attachItem.layout(agent, contentHeight);
                }
            }
        });
        // When the first view already has its picassoVCInput, the callback is run directly instead
        // of waiting for it.
        if(first.getItemModel().picassoVCInput != null){
            first.getItemModel().callback.onComplete();
        }
        return items;
    }

    /**
     * Writes into a copy of the viewInfo's own "context" object when it has one, otherwise into a new one.
     * The sub view gets cellWidth as "subViewWidth".
     */
    public void attachContext(final ViewItem viewItem, JSONObject viewInfo, boolean triggered){
        // The context is copied through toString, so the puts below do not change the object
        // inside viewInfo; any JSON error is ignored and the copy is used as it stands.
        JSONObject context = viewInfo.optJSONObject("context");
        if(context == null){
            context = new JSONObject();
        }
        try {
            context = new JSONObject(context.toString());
            context.put("triggered", triggered);
            context.put("subViewWidth", cellWidth);
        } catch (Exception e){}
        viewItem.getItemModel().context = context;
    }

    private ViewItem createItem(JSONObject viewInfo) {
        // The new view takes its context straight from viewInfo, without the subViewWidth that
        // attachContext adds.
        ViewItem item = new ViewItem(viewInfo);

        item.getItemModel().data = viewInfo;
        item.getItemModel().row = cellWidth;
        item.getItemModel().identifier = viewInfo.optString("jsName");
        item.getItemModel().name = viewInfo.optString("data");
        item.getItemModel().context = viewInfo.optJSONObject("context");
        return item;
    }

    @Override
    public void setPosition(int section, int row) {
        exposedSection = section;
        exposedRow = row;

        // Each call starts with no exposed pages, so moving the cell to a new position exposes the
        // first page again.
        exposedSections = new HashSet();
        exposeSection(0);
        exposedSections.add(0);
        PMViewUtils.exposeBgMaskView(backgroundItem, section, row, agent.getContext());
        PMViewUtils.exposeBgMaskView(maskItem, section, row, agent.getContext());
    }

    public void exposeSection (int section) {
        if (exposedSections == null || exposedSections.contains(section)) {
            return;
        }

        if (colCount < 1 || rowCount < 1 || items == null) {
            return;
        }

        // section 每页的首个 item
        int index = section * colCount * rowCount;

        while (index < (section + 1) * colCount * rowCount) {
            // Stops at the end of the list, returning before the page is added to exposedSections.
            if (index >= items.size()) {
                return;
            }
            exposeItem(index);
            index++;
        }
        exposedSections.add(section);
    }

    public void exposeItem(int index) {
        ViewItem item = items.get(index);
        ItemModel itemModel = item.getItemModel();
        JSONObject data = itemModel.data;
        // Payload for the expose listener; a missing "data" or context is sent as an empty object.
        JSONObject dataJSON = new JSONObject();
        try {
            dataJSON.put("index", index);
            dataJSON.put("row", exposedRow);
            dataJSON.put("section", exposedSection);
            dataJSON.put("data", data.has("data") ? data.opt("data") : new JSONObject());
            dataJSON.put("context", itemModel.context != null ? itemModel.context : new JSONObject());
        } catch (JSONException e) { }
        item.getItemModel().exposeListener.onItemExpose(item, itemModel, dataJSON);
        PMViewUtils.exposeView(data.optJSONObject("viewMgeInfo"), agent.getContext());
    }

    @Override
    public CellItem findItem(String identifier) {
        // Grid views are searched first, then background, mask, attach and overlay, matching on
        // the "identifier" in each config; null when none matches.
        for(ViewItem item : items){
            if(identifier.equals(item.config.optString("identifier"))){
                return item;
            }
        }
        if(backgroundItem != null){
            if(identifier.equals(backgroundItem.config.optString("identifier"))){
                return backgroundItem;
            }
        }
        if(maskItem != null){
            if(identifier.equals(maskItem.config.optString("identifier"))){
                return maskItem;
            }
        }
        if(attachItem != null){
            if(identifier.equals(attachItem.config.optString("identifier"))){
                return attachItem;
            }
        }
        if(overlayItem != null){
            if(identifier.equals(overlayItem.config.optString("identifier"))){
                return overlayItem;
            }
        }
        return null;
    }

    public enum Orientation {
        Horizontal,
        Vertical,
    }

    @Override
    public Object clone() {
        // The list and map are copied, but the clone shares their ViewItem entries; only
        // background and mask are cloned themselves, and null is returned if cloning fails.
        ScrollGroupItem o = null;
        try {
            o = (ScrollGroupItem) super.clone();
            if (items != null) {
                o.items = (ArrayList) items.clone();
            }

            if (itemsByIdentifier != null) {
                o.itemsByIdentifier = (HashMap) itemsByIdentifier.clone();
            }

            if (o.backgroundItem != null) {
                o.backgroundItem = (ViewItem) backgroundItem.clone();
            }
            if (o.maskItem != null) {
                o.maskItem = (ViewItem) maskItem.clone();
            }

        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
            o = null;
        }
        return o;
    }
}
