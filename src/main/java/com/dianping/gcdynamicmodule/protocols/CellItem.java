package com.dianping.gcdynamicmodule.protocols;

import com.dianping.gcdynamicmodule.objects.ItemModel;

/**
 * Anything renderable as a cell: exposes its model and accepts click and expose listeners.
 */
public interface CellItem {

    /**
     * @return get model of Cell. contains all cell properties and data
     */
    public ItemModel getItemModel();

    /**
     * click listener. will be called when cell view clicked.
     *
     * @param listener
     */
    public void setClickListener(ItemClickListener listener);

    public void setExposeListener(ItemExposeListener listener);

}
