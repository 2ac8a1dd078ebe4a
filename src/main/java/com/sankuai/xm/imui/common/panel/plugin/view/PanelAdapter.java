/*
 * Single-list RecyclerView adapter that hands creation, binding and item count to a
 * PanelItemProvider. The item's position doubles as its view type, so the provider's createItem
 * receives the position. Setters return this for chaining.
 */
package com.sankuai.xm.imui.common.panel.plugin.view;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class PanelAdapter extends RecyclerView.Adapter {

    private PanelItemProvider provider;
    private int initialPage = 1;
    private int initialSize = 1;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItemHolder((PanelItemProvider.BaseHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public PanelItemProvider.BaseHolder createItemHolder(ViewGroup parent, int viewType) {
        // Yields null without a provider; getItemCount reports zero then, so the list asks for no
        // holders.
        return provider != null ? provider.createItem(parent, viewType) : null;
    }

    public void bindItemHolder(PanelItemProvider.BaseHolder holder, int position) {
        if (provider != null) {
            provider.bindItem(holder, position);
        }
    }

    // Each position gets its own view type, so holders are never shared between items.
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return provider == null ? 0 : provider.getCount();
    }

    public PanelAdapter setProvider(PanelItemProvider provider) {
        // Replacing the provider sends no change notification; callers refresh the list
        // themselves.
        this.provider = provider;
        return this;
    }
}
