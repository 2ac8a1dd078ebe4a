/*
 * Builds one cell of a recycler-style section from the JSON config held by BaseItem. parseConfig
 * copies the config into the ItemModel. It computes the usable width from the recycler width minus
 * the horizontal margins and an optional arrow, and it collects swipe action parameters from the
 * leading and trailing configurations. parseItems decides whether the cell must be repainted,
 * setPosition reports exposure with the section and row, and findItem matches the config's
 * "identifier" key. config must be set before parseConfig, and the expose listener must be set
 * before setPosition.
 */
package com.dianping.gcdynamicmodule.items;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.ScreenUtils;
import com.dianping.gcdynamicmodule.objects.ActionParams;
import com.dianping.gcdynamicmodule.objects.ItemModel;
import com.dianping.gcdynamicmodule.objects.ViewState;
import com.dianping.gcdynamicmodule.protocols.CellItem;
import com.dianping.gcdynamicmodule.protocols.ItemClickListener;
import com.dianping.gcdynamicmodule.protocols.ItemExposeListener;
import com.dianping.picassomodule.utils.PMConstant;
import com.dianping.picassomodule.utils.PMViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerCellItem extends BaseItem implements CellItem, Cloneable {

    private ItemModel model;
    public CellSection delegate;
    /**
     * Swipe actions, leading ones first and then trailing ones, rebuilt from scratch on each
     * parseConfig.
     */
    public List<ActionParams> actions;

    public RecyclerCellItem(HoloAgent agent, CellSection delegation) {
        super(agent);
        delegate = delegation;
        model = new ItemModel();
        actions = new ArrayList<>();
    }

    @Override
    public void parseConfig() {
        model.data = config;

        // With an arrow, the width also loses the arrow's right offset plus 7 dp. For example, a
        // recycler width of 375, a horizontal margin of 30 and a rightMargin of 15 give a row of
        // 375 - (30 + 15 + 7) = 323; with a rightMargin of 0 the offset is 7, giving 331.
        int horizontalMargin = getHorizontalMargin();
        if (config.optBoolean("showArrow")) {
            horizontalMargin += (getArrowMargin() + 7);
        }
        model.row = ScreenUtils.px2dip(agent.getContext(), PMViewUtils.getRecyclerWidth(agent)) - horizontalMargin;

        model.identifier = config.optString("jsName");
        model.name = config.optString("data");
        model.context = config.optJSONObject("context");

        // Starting from an empty list keeps a repeated parseConfig from duplicating actions.
        actions = new ArrayList<>();
        addSwipeActions(config.optJSONObject("leadingActionsConfiguration"));
        addSwipeActions(config.optJSONObject("trailingActionsConfiguration"));
    }

    /**
     * Appends one ActionParams per entry of the "actions" array, and adds nothing when the
     * configuration or its array is missing. Fields are mapped as follows: title defaults to an
     * empty string; "backgroundColor", defaulting to "#CCCCCC", goes into subtitle; "imageBase64"
     * goes into scheme; "actionCallBack" goes into label. "style" is used as an ordinal into
     * ContextActionStyle, and a missing key gives 0.
     */
    private void addSwipeActions(JSONObject actionsConfiguration) {
        if (actionsConfiguration == null || actionsConfiguration.optJSONArray("actions") == null) {
            return;
        }

        JSONArray actions_array = actionsConfiguration.optJSONArray("actions");
        for (int i = 0; i < actions_array.length(); i++) {
            JSONObject action = actions_array.optJSONObject(i);
            ActionParams param = new ActionParams();
            param.title = action.optString("title", "");
            param.subtitle = action.optString("backgroundColor", "#CCCCCC");
            param.scheme = action.optString("imageBase64");
            param.label = action.optString("actionCallBack");
            param.style = PMConstant.ContextActionStyle.values()[action.optInt("style")];
            actions.add(param);
        }
    }

    @Override
    public int getRightMargin() {
        if (config.optBoolean("showArrow")) {
            return PMViewUtils.getAutoRightMargin(agent);
        } else {
            return super.getRightMargin();
        }
    }

    // 计算箭头实际距右边的距离
    private int getArrowMargin() {
        int margin = 0;
        // When marginInfo from BaseItem is null or lacks "rightMargin", margin stays 0.
        if (marginInfo != null && marginInfo.has("rightMargin")) {
            margin = marginInfo.optInt("rightMargin");
        }
        // 若 margin 为 0，箭头左边距离取 7
        if(margin == 0) {
            return 7;
        } else {
            return margin;
        }
    }

    @Override
    public ViewState getState() {
        return state;
    }

    @Override
    public ItemModel getItemModel() {
        return model;
    }

    @Override
    public List<CellItem> parseItems(JSONObject data) {
        List<CellItem> items = new ArrayList<>();
        if (model.picassoInput == null && model.picassoVCInput == null) {
            items.add(this);
        } else {
            if (PMViewUtils.isNewCell(config, data)) {
                setData(data);
                items.add(this);
            }
        }
        return items;
    }

    @Override
    public void setClickListener(ItemClickListener listener) {
        model.clickListener = listener;
    }

    @Override
    public void setExposeListener(ItemExposeListener listener) {
        model.exposeListener = listener;
    }

    public void setDelegate(CellSection sec) {
        delegate = sec;
    }

    @Override
    public void setPosition(int section, int row) {
        JSONObject data = model.data;
        JSONObject dataJSON = new JSONObject();
        try {
            dataJSON.put("row", row);
            dataJSON.put("section", section);
            dataJSON.put("data", data.has("data") ? data.opt("data") : new JSONObject());
            dataJSON.put("context", model.context != null ? model.context : new JSONObject());
        } catch (JSONException e) { }
        model.exposeListener.onItemExpose(this, model, dataJSON);
    }

    @Override
    public CellItem findItem(String identifier) {
        if(!identifier.equals(config.optString("identifier"))){
            return null;
        }
        return this;
    }

    @Override
    public Object clone() {
        RecyclerCellItem o = null;
        try {
            o = (RecyclerCellItem) super.clone();
            if(o.model != null)
                o.model = (ItemModel) model.clone();
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
            o = null;
        }
        return o;
    }
}
