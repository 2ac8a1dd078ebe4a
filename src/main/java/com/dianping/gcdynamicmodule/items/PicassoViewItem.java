/*
 * Drives a single Picasso cell shown inline in a PicassoModulesFragment. A viewInfo JSON object
 * becomes the model data as given, and the cell is sized from the fragment's recycler width and
 * page height. bindView wires clicks, sets margins, paints the input and reports exposure once per
 * identifier. The fragment passed to the constructor supplies the context and the sizes. Model
 * data must be set through collectChangedItems or updateViewInfo before bindView, and both
 * listeners must be set before a click or a bind.
 */
package com.dianping.gcdynamicmodule.items;

import android.text.TextUtils;
import android.view.View;

import com.dianping.gcdynamicmodule.objects.ItemModel;
import com.dianping.gcdynamicmodule.protocols.CellItem;
import com.dianping.gcdynamicmodule.protocols.ItemClickListener;
import com.dianping.gcdynamicmodule.protocols.ItemExposeListener;
import com.dianping.gcdynamicmodule.views.PMWrapperPicassoView;
import com.dianping.picassomodule.fragments.PicassoModulesFragment;
import com.dianping.picassomodule.utils.PMUtils;
import com.dianping.picassomodule.utils.PMViewUtils;
import com.dianping.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PicassoViewItem implements CellItem, Cloneable {

    private ItemModel model;
    private PicassoModulesFragment fragment;
    private String exposedData;
    public String identifier;

    public PicassoViewItem(PicassoModulesFragment fragment) {
        this.fragment = fragment;
        model = new ItemModel();
    }

    /**
     * A null argument yields an empty list. Before any Picasso input exists, the argument is
     * always stored and this item returned. Afterwards, the item is refreshed and returned only
     * when the argument's "data" string differs from the stored one.
     */
    public List<CellItem> collectChangedItems(JSONObject data) {
        List<CellItem> items = new ArrayList<>();
        if (data != null) {
            if (model.picassoInput == null && model.picassoVCInput == null) {
                updateViewInfo(data);
                items.add(this);
            } else {
                if (!model.data.optString("data").equals(data.optString("data"))) {
                    updateViewInfo(data);
                    items.add(this);
                }
            }
        }
        return items;
    }

    public void updateViewInfo(JSONObject viewInfo) {
        model.data = viewInfo;
        if (model.data != null) {
            model.identifier = model.data.optString("jsName");
            model.name = model.data.optString("data");
            model.context = model.data.optJSONObject("context");
            // row receives the recycler width in dp after margin adjustment from the data, and
            // section receives the page container height adjusted the same way.
            int width = DisplayUtils.px2dip(fragment.getContext(),  PMViewUtils.getRecyclerWidth(fragment.getCommonPageContainer()));
            model.row = PMUtils.calInputWidthByMargin(width, model.data);
            int height = DisplayUtils.px2dip(fragment.getContext(), PMViewUtils.getPageContainerHeight(fragment.getCommonPageContainer()));
            // On a pad no title bar height is subtracted. For example, an adjusted height of 600
            // and a title bar of 44 give a section of 556 on a phone and 600 on a pad.
            int titleBarHeight = PMUtils.isPad(fragment.getContext()) ? 0 : PMUtils.getTitleBarHeight();
            model.section = PMUtils.calInputHeightByMargin(height, model.data) - titleBarHeight;
        }
    }

    @Override
    public void setClickListener(ItemClickListener listener) {
        model.clickListener = listener;
    }

    @Override
    public void setExposeListener(ItemExposeListener listener) {
        model.exposeListener = listener;
    }

    @Override
    public ItemModel getItemModel() {
        return model;
    }

    public void bindView(PMWrapperPicassoView pmWrapperPicassoView) {
        if(pmWrapperPicassoView != null) {
            pmWrapperPicassoView.getPicassoView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The payload is built at click time from the current model. A missing "data"
                    // value or context becomes an empty object, and a JSONException is swallowed.
                    JSONObject data = model.data;
                    JSONObject dataJSON = new JSONObject();
                    try {
                        dataJSON.put("data", data.has("data") ? data.opt("data") : new JSONObject());
                        dataJSON.put("context", model.context != null ? model.context : new JSONObject());
                    } catch (JSONException e) { }
                    model.clickListener.onItemClick(PicassoViewItem.this, model, dataJSON);
                }
            });

            // Margins and painting run on every bind, before the exposure check, so a rebound view
            // is always repainted.
            pmWrapperPicassoView.setMarginByViewInfo(model.data);

            PMViewUtils.paintPicassoInput(fragment, pmWrapperPicassoView, model);

            // Binding stops here once this identifier has been exposed. An empty identifier never
            // matches, so it is reported on every bind.
            if (!TextUtils.isEmpty(identifier) &&
                    !TextUtils.isEmpty(exposedData) &&
                    identifier.equals(exposedData)) {
                return;
            }

            JSONObject data = model.data;
            JSONObject dataJSON = new JSONObject();
            try {
                dataJSON.put("data", data.has("data") ? data.opt("data") : new JSONObject());
                dataJSON.put("context", model.context != null ? model.context : new JSONObject());
            } catch (JSONException e) { }
            model.exposeListener.onItemExpose(this, model, dataJSON);
            PMViewUtils.exposeView(model.data.optJSONObject("viewMgeInfo"), fragment.getContext());
            exposedData = identifier;
        }
    }

    @Override
    public Object clone() {
        PicassoViewItem o = null;
        try {
            o = (PicassoViewItem) super.clone();
            if(o.model != null)
                o.model = (ItemModel) model.clone();
            if(o.identifier != null)
                o.identifier = identifier;
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
            o = null;
        }
        return o;
    }
}
