/*
 * Contract for a JSON-driven container of cells. It takes data, reports whether new data differs
 * and expands bound data into CellItems. It also records its position and gives access to its
 * parent, config, state and items by id.
 */
package com.dianping.gcdynamicmodule.protocols;

import com.dianping.gcdynamicmodule.objects.ViewState;

import java.util.List;

import org.json.JSONObject;

public interface ItemContainer {
    public void setData(JSONObject data);

    public boolean isDataChanged(JSONObject newData);

    public List<CellItem> parseItems(JSONObject bindData);

    public void setPosition(int section, int row);

    public ItemContainer getParent();

    public CellItem findItem(String itemID);

    public JSONObject getConfig();

    public ViewState getState();
}
