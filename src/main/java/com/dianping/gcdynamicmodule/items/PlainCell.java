/*
 * Wraps one config as a single cell whose ItemModel carries the data, the usable width and the
 * identity fields used for rendering. setData stores the config and runs parseConfig, which fills
 * the ItemModel. parseItems returns this cell when it has not been rendered yet, or when the new
 * config counts as a new cell. setPosition sends an exposure event through the listener set by
 * setExposeListener. Cloning gives the copy its own ItemModel as well as its own ViewState.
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
 * 部分单个cell
 */

public class PlainCell extends BaseItem implements CellItem, Cloneable {
    //cellState存放单个cell的状态信息
    private ItemModel cellState;

    public PlainCell(HoloAgent agent) {
        super(agent);
        this.cellState = new ItemModel();
    }

    @Override
    public void parseConfig() {
        // The model holds a reference to the config object itself, not a copy.
        this.cellState.data = config;
        int leftRightMargin = this.getHorizontalMargin();
        // Width left for the cell: recycler width after ScreenUtils.px2dip, minus both horizontal margins. For
        // example, 375 minus 12 and 12 gives row 351.
        this.cellState.row = ScreenUtils.px2dip(agent.getContext(), PMViewUtils.getRecyclerWidth(agent)) - leftRightMargin;
        this.cellState.identifier = config.optString("jsName");
        this.cellState.name = config.optString("data");
        this.cellState.context = config.optJSONObject("context");
    }

    @Override
    public ViewState getState() {
        return this.state;
    }

    @Override
    public ItemModel getItemModel() {
        return this.cellState;
    }

    @Override
    public List<CellItem> parseItems(JSONObject shubanConfig) {
        List<CellItem> items = new ArrayList<>();
        // While both inputs are null, the cell is returned as is and the argument is ignored, so
        // the config must already have been set through setData. After that, the new config is
        // applied and the cell returned only when isNewCell returns true; otherwise the list is
        // empty.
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
        // The payload carries row, section, data and context, with empty objects as fallbacks, and
        // no index key. A JSONException is ignored.
        JSONObject data = this.cellState.data;
        JSONObject selectParams = new JSONObject();
        try {
            selectParams.put("row", row);
            selectParams.put("section", section);
            selectParams.put("data", data.has("data") ? data.opt("data") : new JSONObject());
            selectParams.put("context", this.cellState.context != null ? this.cellState.context : new JSONObject());
        } catch (JSONException e1) {
        }
        // setExposeListener has to be called first, since the listener is used without a null
        // check.
        this.cellState.exposeListener.onItemExpose(this, this.cellState, selectParams);
    }

    @Override
    public CellItem findItem(String identifier) {
        // Matches only this cell's own identifier. A null argument throws NullPointerException.
        return identifier.equals(this.config.optString("identifier")) ? this : null;
    }

    @Override
    public Object clone(){
        PlainCell plain_cell = null;
        try {
            plain_cell = (PlainCell) super.clone();
            // Without its own ItemModel, the copy would share data, listeners and sizes with the
            // original. A failed clone returns null.
            if (plain_cell.cellState != null) {
                plain_cell.cellState = (ItemModel) this.cellState.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            plain_cell = null;
        }
        return plain_cell;
    }

}
