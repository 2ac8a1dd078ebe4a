/*
 * Contract the panel adapters use to create, bind and count items. createItem receives the
 * adapter's view type, which the adapters in this package set to the item's index.
 */
package com.sankuai.xm.imui.common.panel.plugin.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public interface PanelItemProvider<H extends PanelItemProvider.BaseHolder> {

    H createItem(ViewGroup parent, int position);

    void bindItem(H item, int position);

    int getCount();

    class BaseHolder extends RecyclerView.ViewHolder {
        public BaseHolder(View itemView) {
            super(itemView);
        }
    }

    class ItemHolder extends BaseHolder {
        public View targetView;

        public ItemHolder(View itemView, int targetViewRes) {
            super(itemView);
            // The target child is looked up once, when the holder is built.
            targetView = itemView.findViewById(targetViewRes);
        }
    }
}
