/*
 * Represents one popup view described by a config's "viewInfo". bindViewInfo stores that object in
 * the ItemModel and derives name, context and the available width and height. collectChangedItems
 * decides whether the item needs repainting, and exposeItem shows it in the agent's shared
 * PMDialog and reports an exposure once per identifier. The dialog belongs to the agent: the first
 * item to show it creates it and installs the tap and click listeners, so those listeners stay
 * tied to that item until dismissDialog drops the dialog. agent and cellConfig must be set before
 * showDialog.
 */
package com.dianping.gcdynamicmodule.items;

import android.text.TextUtils;

import com.dianping.gcdynamicmodule.DynamicAgent;
import com.dianping.gcdynamicmodule.objects.ItemModel;
import com.dianping.gcdynamicmodule.protocols.CellItem;
import com.dianping.gcdynamicmodule.protocols.ItemClickListener;
import com.dianping.gcdynamicmodule.protocols.ItemExposeListener;
import com.dianping.picassomodule.utils.PMConstant;
import com.dianping.picassomodule.utils.PMUtils;
import com.dianping.picassomodule.utils.PMViewUtils;
import com.dianping.picassomodule.widget.PMDialog;
import com.dianping.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicItem implements CellItem, Cloneable {
    public DynamicAgent agent;
    public JSONObject cellConfig;
    public String identifier;
    /**
     * Identifier of the last exposure reported; repeated exposeItem calls with the same identifier
     * are skipped.
     */
    private String lastExposedIdentifier;
    private ItemModel state;

    public DynamicItem() {
        state = new ItemModel();
    }

    /**
     * Returns an empty list unless bindViewInfo already set state.data and the new config has
     * viewInfo. Returns this item when no picasso input exists yet. Also returns it when the
     * "data" string changed, and only in that case is the new config bound first.
     */
    public List<CellItem> collectChangedItems(JSONObject config) {
        List<CellItem> changedItems = new ArrayList<>();
        if (state.data != null && config.optJSONObject("viewInfo") != null) {
            if (state.picassoInput == null && state.picassoVCInput == null) {
                changedItems.add(this);
            } else if (!state.data.optString("data").equals(config.optJSONObject("viewInfo").optString("data"))) { // 计算数据是否变化
                bindViewInfo(config);
                changedItems.add(this);
            }
        }
        return changedItems;
    }

    /**
     * row receives a width computed by PMUtils from the screen width in dp and viewInfo, and
     * section a height from the window display height in dp. Without viewInfo, data becomes null
     * and the other fields keep their old values.
     */
    public void bindViewInfo(JSONObject config) {
        this.cellConfig = config;
        state.data = config.optJSONObject("viewInfo");
        if (state.data != null) {
            state.identifier = state.data.optString("jsName");
            state.name = state.data.optString("data");
            state.context = state.data.optJSONObject("context");
            state.row = PMUtils.calInputWidthByMargin(ScreenUtils.px2dip(agent.getContext(), ScreenUtils.getScreenWidth(agent.getContext())), state.data);
            state.section = PMUtils.calInputHeightByMargin(ScreenUtils.px2dip(agent.getContext(), PMViewUtils.getWindowDisplayHeight(agent.getContext())), state.data);
        }
    }

    @Override
    public void setClickListener(ItemClickListener listener) {
        state.clickListener = listener;
    }

    @Override
    public void setExposeListener(ItemExposeListener listener) {
        state.exposeListener = listener;
    }

    @Override
    public ItemModel getItemModel() {
        return state;
    }

    public void exposeItem() {
        showDialog();
        // For example, once "a" is exposed, another call with "a" only repaints the dialog, while
        // switching to "b" reports again. An empty identifier reports on every call.
        if (TextUtils.isEmpty(identifier) || TextUtils.isEmpty(lastExposedIdentifier) || !identifier.equals(lastExposedIdentifier)) { // 判断是否已经曝光
            JSONObject viewInfo = state.data;
            JSONObject data = new JSONObject();
            try {
                // The payload is {"data", "context"}, with empty objects when either is absent.
                data.put("data", viewInfo.has("data") ? viewInfo.opt("data") : new JSONObject());
                data.put("context", state.context != null ? state.context : new JSONObject());
            } catch (JSONException e) {
            }
            // Requires setExposeListener to have been called.
            state.exposeListener.onItemExpose(this, state, data);
            PMViewUtils.exposeView(state.data.optJSONObject("viewMgeInfo"), agent.getContext());
            lastExposedIdentifier = identifier;
        }
    }

    public void showDialog() {
        if (agent.pmDialog == null) {
            agent.pmDialog = new PMDialog(agent.getContext());
            agent.pmDialog.setTapMaskListener(new PMDialog.TapMaskListener() {
                @Override
                public void onClick() {
                    // Reads this item's cellConfig when the mask is tapped; with no callback name,
                    // the tap does nothing here.
                    String tapMaskCallback = null;
                    // 获得tapMaskCallback
                    if (cellConfig != null) {
                        tapMaskCallback = cellConfig.optString("tapMaskCallback");
                    }
                    if (!TextUtils.isEmpty(tapMaskCallback)) {
                        ItemModel itemModel = getItemModel();
                        JSONObject viewInfo = itemModel.data;
                        JSONObject data = new JSONObject();
                        try {
                            data.put("data", viewInfo.has("data") ? viewInfo.opt("data") : new JSONObject());
                            data.put("context", itemModel.context != null ? itemModel.context : new JSONObject());
                        } catch (JSONException e) {
                        }
                        agent.callMethod(tapMaskCallback, data);
                    }
                }
            });
            agent.pmDialog.setPicassoViewClickListener(state, this);
        }
        // The config values index PopAnimationType.values(), so a missing key picks the first
        // constant, and each value must be a valid ordinal.
        agent.pmDialog.setPopInAnimationType(PMConstant.PopAnimationType.values()[cellConfig.optInt("showAnimationType")]);
        agent.pmDialog.setPopOutAnimationType(PMConstant.PopAnimationType.values()[cellConfig.optInt("dismissAnimationType")]);
        // Shows the dialog only when hidden, but margins and content are refreshed on every call.
        if (!agent.pmDialog.isShowing()) {
            agent.pmDialog.show();
        }
        agent.pmDialog.setMarginByViewInfo(state.data);
        // 刷新页面
        agent.pmDialog.paintPicassoViewInput(agent, state);
    }

    public void dismissDialog() {
        if (agent.pmDialog != null) {
            agent.pmDialog.dismiss();
            agent.pmDialog = null;
        }
    }

    public CellItem findItem(String identifier) {
        // identifier must be non-null; only this item's own identifier is compared.
        if (identifier.equals(this.identifier)) {
            return this;
        }
        return null;
    }

    @Override
    public Object clone() {
        DynamicItem dynamicItem = null;
        try {
            dynamicItem = (DynamicItem) super.clone();
            if (dynamicItem.state != null) {
                // The ItemModel is cloned so the copy's state can change separately; agent and
                // cellConfig stay shared.
                dynamicItem.state = (ItemModel) state.clone();
            }
            if (dynamicItem.identifier != null) {
                dynamicItem.identifier = identifier;
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            dynamicItem = null;
        }
        return dynamicItem;
    }
}
