/*
 * Holds one JSON-described entry as two views, a normal one and a selected one. Both are built
 * from the same data and differ only in the "selected" flag in each view's own context copy. The
 * public selected field picks which view getCurrentItem returns. setSelected changes only that
 * flag, so both views stay built and both are listed by getItems. The index setters write to both
 * views, and clone copies both views, so a clone's views can change without touching the
 * original's.
 */
package com.dianping.gcdynamicmodule.objects;

import com.dianping.gcdynamicmodule.items.ViewItem;
import com.dianping.gcdynamicmodule.protocols.CellItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SelectableItems implements Cloneable {

    public boolean selected;
    public ViewItem normalItem;
    public ViewItem selectedItem;
    public JSONObject data;

    public SelectableItems(JSONObject data) {
        // This must be assigned first because setupItem reads this.data, which must be non-null
        // here.
        this.data = data;
        this.normalItem = new ViewItem(data);
        this.selectedItem = new ViewItem(data);
        this.setupItem(this.normalItem, false);
        this.setupItem(this.selectedItem, true);
    }

    public void setupItem(ViewItem item, boolean selected) {
        item.getItemModel().data = this.data;
        // optString returns an empty string when the key is missing, so identifier and name are
        // never null.
        item.getItemModel().identifier = this.data.optString("jsName");
        item.getItemModel().name = this.data.optString("data");

        JSONObject context = data.optJSONObject("context");
        if (context == null) {
            context = new JSONObject();
        }

        // Each item stores its flag in its own copy of the context. A JSONObject's own text
        // parses back and the key is a literal, so nothing here fails in practice.
        try {
            context = new JSONObject(context.toString());
            context.put("selected", selected);
        } catch (Exception e) {
        }
        item.getItemModel().context = context;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ViewItem getCurrentItem() {
        return this.selected ? this.selectedItem : this.normalItem;
    }

    public void setSectionIndex(int index) {
        this.normalItem.getItemModel().row = index;
        this.selectedItem.getItemModel().row = index;
    }

    public void setRowIndex(int index) {
        this.normalItem.getItemModel().section = index;
        this.selectedItem.getItemModel().section = index;
    }

    /**
     * Builds a new list on each call, with the normal view first and the selected view second, so
     * it always holds two entries.
     */
    public List<CellItem> getItems() {
        List<CellItem> cellItemList = new ArrayList<CellItem>();
        cellItemList.add(this.normalItem);
        cellItemList.add(this.selectedItem);
        return cellItemList;
    }

    /**
     * Returns the item whose "identifier" matches, or null.
     */
    public CellItem findItem(String identifier) {
        // identifier must be non-null because equals is called on it. The normal view is checked
        // first, so it wins when both views match.
        if (this.normalItem != null && identifier.equals(this.normalItem.config.optString("identifier"))) {
            return this.normalItem;
        } else if (this.selectedItem != null && identifier.equals(this.selectedItem.config.optString("identifier"))) {
            return this.selectedItem;
        }
        return null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so the clone shares the same data object and starts
        // with the same selected value. Only the two views are replaced by their own clones.
        SelectableItems cloned = (SelectableItems) super.clone();
        if (cloned.normalItem != null) {
            cloned.normalItem = (ViewItem) normalItem.clone();
        }
        if (cloned.selectedItem != null) {
            cloned.selectedItem = (ViewItem) selectedItem.clone();
        }
        return cloned;
    }
}
