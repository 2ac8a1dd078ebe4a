/*
 * Represents one cell of a grid section. It copies its JSON config into an ItemModel, takes its
 * width from the owning GridSection, and reports exposure to the listener set on it. parseItems
 * decides whether the cell counts as changed, and clone gives each copy its own ItemModel.
 */
package com.dianping.gcdynamicmodule.items;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.gcdynamicmodule.objects.ItemModel;
import com.dianping.gcdynamicmodule.objects.ViewState;
import com.dianping.gcdynamicmodule.protocols.ItemClickListener;
import com.dianping.gcdynamicmodule.protocols.ItemExposeListener;
import com.dianping.picassomodule.utils.PMViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * cell Item 只对应 grid cell !!!
 */
public class GridCellItem extends BaseItem implements com.dianping.gcdynamicmodule.protocols.CellItem, Cloneable {
    public GridSection owner;
    private ItemModel itemExtra;

    public GridCellItem(HoloAgent agent, GridSection owner) {
        super(agent);
        this.owner = owner;
        this.itemExtra = new ItemModel();
    }

    /**
     * The model's row carries the owner's computed cell width. Its identifier comes from jsName,
     * and its name is the data key read as a string.
     */
    @Override
    public void parseConfig() {
        this.itemExtra.data = this.config;
        this.itemExtra.row = this.owner.getCellWidth();
        this.itemExtra.identifier = this.config.optString("jsName");
        this.itemExtra.name = this.config.optString("data");
        this.itemExtra.context = this.config.optJSONObject("context");
    }

    @Override
    public int getRightMargin() {
        if (config.optBoolean("showArrow")) {
            return PMViewUtils.getAutoRightMargin(agent);
        }
        return super.getRightMargin();
    }

    public void setOwner(GridSection owner) {
        this.owner = owner;
    }

    @Override
    public ViewState getState() {
        return this.state;
    }

    @Override
    public ItemModel getItemModel() {
        return this.itemExtra;
    }

    /**
     * Until picassoInput or picassoVCInput is set on the model, the item reports itself as changed
     * without applying the passed config. After that, it passes the new config to setData and
     * reports itself only when PMViewUtils.isNewCell sees a difference; otherwise the list is
     * empty.
     */
    @Override
    public List<com.dianping.gcdynamicmodule.protocols.CellItem> parseItems(JSONObject config) {
        List<com.dianping.gcdynamicmodule.protocols.CellItem> changedList = new ArrayList<>();
        if ((this.itemExtra.picassoInput == null) && (this.itemExtra.picassoVCInput == null)) {
            changedList.add(this);
        } else {
            if (PMViewUtils.isNewCell(this.config, config)) {
                this.setData(config);
                changedList.add(this);
            }
        }
        return changedList;
    }

    @Override
    public void setClickListener(ItemClickListener clickListener) {
        this.itemExtra.clickListener = clickListener;
    }

    @Override
    public void setExposeListener(ItemExposeListener exposeListener) {
        this.itemExtra.exposeListener = exposeListener;
    }

    /**
     * Expects parseConfig to have filled the model data and setExposeListener to have run. A
     * missing data or context is sent as an empty object, and a JSONException leaves the args
     * partly filled.
     */
    @Override
    public void setPosition(int sectionIndex, int rowIndex) {
        JSONObject config = this.itemExtra.data;
        JSONObject args = new JSONObject();
        try {
            args.put("row", rowIndex);
            args.put("section", sectionIndex);
            args.put("data", config.has("data") ? config.opt("data") : new JSONObject());
            args.put("context", this.itemExtra.context != null ? this.itemExtra.context : new JSONObject());
        } catch (JSONException ignored) {
        }
        this.itemExtra.exposeListener.onItemExpose(this, this.itemExtra, args);
    }

    /**
     * Matches the config's identifier key, not the jsName used for the model identifier.
     */
    @Override
    public com.dianping.gcdynamicmodule.protocols.CellItem findItem(String identifier) {
        if (identifier.equals(this.config.optString("identifier"))) {
            return this;
        }
        return null;
    }

    /**
     * The copy gets its own ItemModel, so setting listeners or data on one leaves the other
     * untouched. owner is not re-created here. Returns null if cloning is refused.
     */
    @Override
    public Object clone() {
        GridCellItem obj = null;
        try {
            obj = (GridCellItem) super.clone();
            if (obj.itemExtra != null) {
                obj.itemExtra = (ItemModel) this.itemExtra.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
