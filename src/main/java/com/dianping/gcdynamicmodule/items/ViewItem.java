/*
 * Wraps a JSON config with an ItemModel that carries the item's listeners, callback and layout
 * values. layout fills the model's width and vertical size from the recycler width, a given offset
 * and optional fixed margins.
 */
package com.dianping.gcdynamicmodule.items;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.ScreenUtils;
import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.gcdynamicmodule.objects.ItemModel;
import com.dianping.gcdynamicmodule.protocols.ActionCallback;
import com.dianping.gcdynamicmodule.protocols.CellItem;
import com.dianping.gcdynamicmodule.protocols.ItemClickListener;
import com.dianping.gcdynamicmodule.protocols.ItemExposeListener;
import com.dianping.picassomodule.utils.PMViewUtils;

import org.json.JSONObject;

/**
 * base view item
 */
public class ViewItem implements CellItem, Cloneable {
    public JSONObject config;
    private ItemModel itemExtra;

    public ViewItem(JSONObject option) {
        this.itemExtra = new ItemModel();
        this.config = option;
    }

    @Override
    public ItemModel getItemModel() {
        return this.itemExtra;
    }

    @Override
    public void setClickListener(ItemClickListener clickListener) {
        this.itemExtra.clickListener = clickListener;
    }

    @Override
    public void setExposeListener(ItemExposeListener exposeListener) {
        this.itemExtra.exposeListener = exposeListener;
    }

    public void setKeyListener(ActionCallback actionCallback) {
        this.itemExtra.callback = actionCallback;
    }

    /**
     * Width is the recycler width in dp minus the left and right fixed margins, and the offset
     * loses the top and bottom margins. Example: 360 dp wide, margins 10, 10, 5 and 5, and offset
     * 50 give row 340 and section 40.
     */
    public void layout(HoloAgent agent, int offset) {
        int viewWidth = ScreenUtils.px2dip(agent.getContext(),PMViewUtils.getRecyclerWidth(agent));
        JSONObject marginInfo = this.config.optJSONObject("fixedMarginInfo");
        if (marginInfo != null) {
            offset = offset - marginInfo.optInt("topMargin") - marginInfo.optInt("bottomMargin");
            viewWidth = viewWidth - marginInfo.optInt("leftMargin") - marginInfo.optInt("rightMargin");
        }
        this.getItemModel().row = viewWidth;
        this.getItemModel().section = offset;
    }

    public JSONObject getConfig() {
        return this.config;
    }

    /**
     * Object.clone copies fields shallowly, so config stays shared while the model is cloned
     * separately. Returns null if cloning is refused.
     */
    @Override
    public Object clone() {
        ViewItem obj = null;
        try {
            obj = (ViewItem) super.clone();
            if (obj.itemExtra != null) {
                obj.itemExtra = (ItemModel) this.itemExtra.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
