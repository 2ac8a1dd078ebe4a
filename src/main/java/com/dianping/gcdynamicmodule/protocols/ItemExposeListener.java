/*
 * Receives a cell's exposure with its item, model and a JSON payload.
 */
package com.dianping.gcdynamicmodule.protocols;

import com.dianping.gcdynamicmodule.objects.ItemModel;

import org.json.JSONObject;

public interface ItemExposeListener {
    void onItemExpose(CellItem item, ItemModel model, JSONObject context);
}
