/*
 * Receives a cell's click with its item, model and a JSON payload.
 */
package com.dianping.gcdynamicmodule.protocols;

import com.dianping.gcdynamicmodule.objects.ItemModel;

import org.json.JSONObject;

public interface ItemClickListener {
    void onItemClick(CellItem item, ItemModel model, JSONObject context);
}
