/*
 * Wraps one config as a single cell whose ItemModel is filled from the config by parseConfig and
 * handed to the renderer. setData has to supply the config first. parseItems then returns this
 * cell either on first load, while the model has no inputs, or when isNewCell accepts the new
 * config, which is applied before the cell is returned. setPosition reports exposure through the
 * listener given to setExposeListener. clone copies the ItemModel and, through BaseItem, the
 * ViewState.
 */
package com.dianping.gcdynamicmodule.items;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.ScreenUtils;
import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.gcdynamicmodule.objects.ItemModel;
import com.dianping.gcdynamicmodule.objects.ViewState;
import com.dianping.gcdynamicmodule.protocols.CellItem;
import com.dianping.gcdynamicmodule.protocols.ItemClickListener;
import com.dianping.gcdynamicmodule.protocols.ItemExposeListener;
import com.dianping.picassomodule.utils.PMViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一些单个cell
 */

public class SingleCell extends BaseItem implements CellItem, Cloneable {
    //cellState存放单个cell的状态信息
    private ItemModel cellState;

    public SingleCell(HoloAgent agent) {
        super(agent);
        this.cellState = new ItemModel();
    }

    @Override
    public void parseConfig() {
        // The model keeps a reference to the config object itself, not a copy.
        this.cellState.data = this.config;
        int leftRightMargin = this.getHorizontalMargin();
        // Width available to the cell: recycler width after ScreenUtils.px2dip, minus the left and right margins
        // from the getters. If ScreenUtils.px2dip gives 375 and margins are 15 and 15, row is 345.
        this.cellState.row = ScreenUtils.px2dip(agent.getContext(), PMViewUtils.getRecyclerWidth(agent)) - leftRightMargin;
        this.cellState.identifier = config.optString("jsName");
        this.cellState.name = config.optString("data");
        this.cellState.context = config.optJSONObject("context");
    }

    @Override
    public ViewState getState() {
        return state;
    }

    @Override
    public ItemModel getItemModel() {
        return cellState;
    }

    @Override
    public List<CellItem> parseItems(JSONObject shubanConfig) {
        List<CellItem> items = new ArrayList<>();
        //第一次加载解析数据
        if(this.cellState.picassoInput == null && cellState.picassoVCInput == null) {
            items.add(this);
        } else if(PMViewUtils.isNewCell(this.config, shubanConfig)){
            this.setData(shubanConfig);
            items.add(this);
        }
        return items;
    }

    @Override
    public void setClickListener(ItemClickListener clickListener) {
        this.cellState.clickListener = clickListener;
    }

    @Override
    public void setExposeListener(ItemExposeListener itemExposeListener) {
        this.cellState.exposeListener = itemExposeListener;
    }

    @Override
    public void setPosition(int section, int row) {
        // The exposure payload has row, section, data and context, with empty objects when data
        // lacks a data key or context is null. A JSONException while building it is ignored.
        JSONObject data = this.cellState.data;
        JSONObject selectParams = new JSONObject();
        try {
            selectParams.put("row", row);
            selectParams.put("section", section);
            selectParams.put("data", data.has("data") ? data.opt("data") : new JSONObject());
            selectParams.put("context", this.cellState.context != null ? this.cellState.context : new JSONObject());
        } catch (JSONException e1) {
        }
        // The listener has to be set through setExposeListener beforehand, since there is no null
        // check here.
        this.cellState.exposeListener.onItemExpose(this, this.cellState, selectParams);
    }

    @Override
    public CellItem findItem(String identifier) {
        // Compares against this cell's own identifier only. A null argument throws
        // NullPointerException.
        return identifier.equals(this.config.optString("identifier")) ? this : null;
    }

    @Override
    public Object clone(){
        SingleCell super_cell = null;
        try {
            super_cell = (SingleCell) super.clone();
            // Giving the copy its own ItemModel keeps data, listeners and sizes separate from the
            // original. A failed clone returns null.
            if (super_cell.cellState != null) {
                super_cell.cellState = (ItemModel) this.cellState.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            super_cell = null;
        }
        return super_cell;
    }
}
