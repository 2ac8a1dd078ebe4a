/*
 * Flattens a sectioned grid model into RecyclerView rows and renders each row through the Picasso
 * view wrapper registered for its model type. buildItems turns model.sections into one
 * ItemDescriptor per position, while getItemCount counts the same rows straight from the model;
 * getItemViewType and onBindViewHolder read both, so items must be rebuilt whenever model changes,
 * as the constructor and refresh do. In flow mode, section headers, footers and the optional tail
 * row span all columns, and row sizes get padding and spacing added; other modes render items at
 * wrap-content size, with blank dummy rows around a circle menu. Clicks report section and item
 * indices through OnItemClickListener2.
 */
package com.dianping.picassocommonmodules.views.gridview;

import android.support.annotation.Keep;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.PicassoViewMap;
import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picasso.model.GroupModel;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.view.PicassoGroupView;
import com.dianping.picassocontroller.vc.PicassoVcListener;

/**
 * Adapter for GridView <br>
 */
public class PicassoGridViewAdapter extends RecyclerView.Adapter {

    /**
     * Tag for the log line written when a row has no renderable model.
     */
    private static final String TAG = PicassoGridViewAdapter.class.getSimpleName();

    // View types of the non-content rows; 0xffff is the tail (load more) row
    private static final int TYPE_DUMMYITEM = 0xfffb;
    private static final int UNDEFINED_HASH = 0xfffc;
    private static final int TYPE_SECTIONEDGE_FOOTER = 0xfffd;
    private static final int TYPE_SECTIONEDGE_HEADER = 0xfffe;

    private RecyclerView recyclerView;
    private PicassoVcListener controller;

    private GridViewModel model;
    /**
     * One descriptor per adapter position, indexed like the RecyclerView; starts empty so lookups
     * before the first build find nothing.
     */
    private ItemDescriptor[] items = new ItemDescriptor[0];

    private OnItemClickListener2 itemClickListener;

    /**
     * Descriptors are built right away so that count, view types and binding agree before the
     * first layout pass.
     */
    public PicassoGridViewAdapter(PicassoVcListener controller, GridViewModel model) {
        super();
        this.controller = controller;
        this.model = model;
        buildItems();
    }

    public void onHolderAttached(GridViewHolder holder) {

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Fills descriptors in section order: in flow mode an optional header (itemIndex -1), then the
     * items, then an optional footer (itemIndex equal to the item count, which getItemModel maps
     * back to the footer). For a circle menu without a tail, a dummy row comes before the first
     * section and after the last. The array is sized by getItemCount, whose tail row gets no
     * descriptor here, so with a tail model the last slot stays null.
     */
    private void buildItems() {
        items = new ItemDescriptor[0];
        int count = getItemCount();
        if (count > 0 && model.sections != null) {
            int dataIndex = 0;
            items = new ItemDescriptor[count];
            for (int sectionIndex = 0; sectionIndex < model.sections.length; sectionIndex++) {
                GridSection section = model.sections[sectionIndex];
                if (model.isFlow() && section.header != null) {
                    items[dataIndex++] = new ItemDescriptor(sectionIndex, -1, TYPE_SECTIONEDGE_HEADER);
                } else if (model.isCircleMenu() && model.tailModel == null && sectionIndex == 0) {
                    items[dataIndex++] = new ItemDescriptor(sectionIndex, 0, TYPE_DUMMYITEM);
                }
                for (int itemIndex = 0; section.items != null && itemIndex < section.items.length; itemIndex++) {
                    // The item's nameHash becomes its view type, so rows with the same hash share
                    // recycled holders; items that are not GridItemModel all share UNDEFINED_HASH.
                    items[dataIndex++] = new ItemDescriptor(
                            sectionIndex, itemIndex, section.items[itemIndex] instanceof GridItemModel ? ((GridItemModel) section.items[itemIndex]).nameHash : UNDEFINED_HASH);
                }
                if (model.isFlow() && section.footer != null) {
                    items[dataIndex++] = new ItemDescriptor(sectionIndex, section.items != null ? section.items.length : 0, TYPE_SECTIONEDGE_FOOTER);
                } else if (model.isCircleMenu() && model.tailModel == null && sectionIndex == model.sections.length - 1) {
                    items[dataIndex++] = new ItemDescriptor(sectionIndex, 0, TYPE_DUMMYITEM);
                }

            }
        }
    }

    /**
     * Returns null outside the array; with a tail model the last in-range slot is null as well.
     */
    public ItemDescriptor getItem(int position) {
        if (items != null && position >= 0 && position < items.length) {
            return items[position];
        }
        return null;
    }

    /**
     * Descriptors are rebuilt before notifyDataSetChanged because the RecyclerView re-reads count
     * and view types during the change. The preData argument is not read here.
     */
    @UiThread
    public void refresh(PicassoVcListener controller, GridViewModel model, GridViewModel preData) {
        this.controller = controller;
        this.model = model;
        buildItems();
        this.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener2 listener) {
        itemClickListener = listener;
    }

    @Keep
    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same empty container, and content is added at bind time by a
        // view wrapper. The StaggeredGridLayoutManager params set here are what the instanceof
        // checks in onBindViewHolder rely on for full span and sizing.
        PicassoGroupView layout = new PicassoGroupView(parent.getContext());
        layout.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(new ViewGroup.MarginLayoutParams(0, 0)));
        GridViewHolder holder = new GridViewHolder(layout);
        return holder;
    }

    @Keep
    @Override
    public int getItemViewType(int position) {
        int count = getItemCount();
        // The tail row is the last position and has no descriptor, so it is answered before items
        // is indexed.
        if (position == count - 1 && model.tailModel != null) {
            return 0xffff;
        }
        if (position < count) return items[position].viewType;
        return 0;
    }

    private PicassoGridView.OnLoadMoreListener getLoadMoreListener() {

        // Finds the owning grid view through the controller by the model's viewId; any other view,
        // or none, yields null.
        View view = controller.findView(model.viewId);
        if (view instanceof PicassoGridView) {
            return ((PicassoGridView) view).getOnLoadMoreListener();
        }

        return null;
    }

    private void clearLoadMoreListener() {
        View view = controller.findView(model.viewId);
        if (view instanceof PicassoGridView) {
            ((PicassoGridView) view).setOnLoadMoreListener(null);
        }
    }

    @Keep
    public void onBindViewHolder(GridViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        if (model.isFlow()) {
            int count = getItemCount();
            PicassoModel itemData;
            // Binding the tail row means it has come into view, so the load-more listener fires
            // here and is then cleared, making it fire once until the grid view is given a
            // listener again.
            if (viewType == 0xffff) {
                itemData = model.tailModel;
                PicassoGridView.OnLoadMoreListener listener = getLoadMoreListener();
                if (listener != null) {
                    listener.onLoadMore();
                    clearLoadMoreListener();
                }
                if (holder.container.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) holder.container.getLayoutParams()).setFullSpan(true);
                }
            } else if (viewType == TYPE_SECTIONEDGE_HEADER || viewType == TYPE_SECTIONEDGE_FOOTER) {
                if (holder.container.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) holder.container.getLayoutParams()).setFullSpan(true);
                }
                itemData = getItemModel(position);
            } else if (position < items.length) {
                itemData = getItemModel(position);
            } else {
                itemData = null;
            }

            renderItem(holder, itemData, position);
            // Regular items get their size along the scroll axis plus spacing, with the row taken
            // from the flat position over all rows, headers, footers and tail included. With count
            // 7 and 3 columns there are 7/3 + 1 = 3 rows: position 6 is in row 2, the last, and
            // gets bottom padding; positions 0 to 2 get top padding plus vertical spacing (0 if
            // padding is null); positions 3 to 5 get spacing only. If everything fits in one row,
            // the last-row case wins.
            if (viewType != TYPE_SECTIONEDGE_HEADER && viewType != TYPE_SECTIONEDGE_FOOTER && viewType != 0xffff &&
                    holder.container.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) holder.container.getLayoutParams();
                int columns = model.flowConfig.columns;
                if (model.isVertical() && itemData.height > 0) {
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.height = PicassoUtils.dip2px(PicassoEnvironment.globalContext, itemData.height + ((
                            position / columns == (count / columns + (count % columns > 0 ? 1 : 0)) - 1) ?
                            (model.flowConfig.padding != null ? model.flowConfig.padding.bottom : 0) :
                            ((position < columns) ? (model.flowConfig.padding != null ? model.flowConfig.padding.top + model.flowConfig.verticalSpacing : 0) :
                                    model.flowConfig.verticalSpacing)));
                } else if (model.isHorizontal() && itemData.width > 0) {
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    // Mirrors the vertical case along the width, with left and right padding and
                    // horizontal spacing.
                    lp.width = PicassoUtils.dip2px(PicassoEnvironment.globalContext, itemData.width + ((
                            position / columns == (count / columns + (count % columns > 0 ? 1 : 0)) - 1) ?
                            (model.flowConfig.padding != null ? model.flowConfig.padding.right : 0) :
                            ((position < columns) ? (model.flowConfig.padding != null ? model.flowConfig.padding.left + model.flowConfig.horizontalSpacing : 0) :
                                    model.flowConfig.horizontalSpacing)));
                }

                // Regular items always occupy a single column.
                lp.setFullSpan(false);
                if (itemClickListener != null) {
                    holder.container.setOnClickListener(
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    if (itemClickListener != null) {
                                        // position is fixed at bind time but items is read at
                                        // click time, so the indices come from whatever descriptor
                                        // array is current when the click happens.
                                        itemClickListener.onItemClick(items[position].sectionIndex, items[position].itemIndex);
                                    }
                                }
                            }
                    );
                }
            } else if ((viewType == TYPE_SECTIONEDGE_HEADER || viewType == TYPE_SECTIONEDGE_FOOTER || viewType == 0xffff)
                    && holder.container.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                // Full-span rows add only outer padding: a header at position 0 gets top (or left)
                // padding, whatever sits at the last position gets bottom (or right) padding, and
                // others get none.
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) holder.container.getLayoutParams();
                if (model.isVertical() && itemData.height > 0) {
                    lp.height = PicassoUtils.dip2px(PicassoEnvironment.globalContext, itemData.height + ((viewType == TYPE_SECTIONEDGE_HEADER && position == 0) ? (model.flowConfig.padding != null ? model.flowConfig.padding.top : 0) :
                            ((position == count - 1) ? (model.flowConfig.padding != null ? model.flowConfig.padding.bottom : 0) : 0)));
                } else if (model.isHorizontal() && itemData.width > 0) {
                    lp.width = PicassoUtils.dip2px(PicassoEnvironment.globalContext, itemData.width + ((viewType == TYPE_SECTIONEDGE_HEADER && position == 0) ? (model.flowConfig.padding != null ? model.flowConfig.padding.left : 0) :
                            ((position == count - 1) ? (model.flowConfig.padding != null ? model.flowConfig.padding.right : 0) : 0)));
                }
            }
        } else {
            // Circle-menu dummy rows are emptied and get no click listener.
            if (viewType == TYPE_DUMMYITEM) {
                holder.container.removeAllViews();
                return;
            }
            PicassoModel itemModel = getItemModel(position);
            // Outside flow mode items are sized by their own content.
            if (holder.container.getLayoutParams() != null) {
                holder.container.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.container.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            BaseViewWrapper base = PicassoViewMap.getViewWrapper(itemModel.type);
            if (base != null) {
                base.refreshView(holder.container, itemModel, controller.getHostView());
            }
            if (itemClickListener != null) {
                holder.container.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (itemClickListener != null) {
                                    itemClickListener.onItemClick(items[position].sectionIndex, items[position].itemIndex);
                                }
                            }
                        }
                );
            }
        }
    }

    private void renderItem(final GridViewHolder holder, PicassoModel itemData, final int position) {
        // Only non-null group models are rendered; anything else is logged, and the container
        // keeps whatever it last displayed.
        if (itemData == null || itemData.isNull() || !(itemData instanceof GroupModel)) {
            Log.e(TAG, "Render NullView in position:" + holder.getAdapterPosition());
            return;
        }
        // A zero width in a vertical grid, or zero height in a horizontal one, is filled from the
        // grid's own params; this writes into the item model, so the value stays for later binds.
        if (itemData.getViewParams().width == 0 && model.isVertical()) {
            itemData.getViewParams().width = model.getViewParams().width;
        } else if (itemData.getViewParams().height == 0 && model.isHorizontal()) {
            itemData.getViewParams().height = model.getViewParams().height;
        }
        // Items take the grid's hostId before the wrapper refreshes the container.
        itemData.hostId = model.hostId;
        BaseViewWrapper base = PicassoViewMap.getViewWrapper(itemData.type);
        if (base != null) {
            base.refreshView(holder.container, itemData, controller.getHostView());
        }
    }

    @Keep
    @Override
    public int getItemCount() {
        return countItems(model);
    }

    /**
     * Counts headers and footers only in flow mode, when they are present. Null items counts as
     * empty. A tail model adds one row; without one, circle menu adds two.
     */
    private int countItems(GridViewModel model) {
        // For a flow model with two sections, the first with a header and 3 items, the second with
        // 2 items and a footer, plus a tail model, the count is 1 + 3 + 2 + 1 + 1 = 8.
        int count = 0;
        if (model.sections != null) {
            for (GridSection section : model.sections) {
                if (model.isFlow() && section.header != null) {
                    count++;
                }
                if (section.items != null) {
                    count += section.items.length;
                }
                if (model.isFlow() && section.footer != null) {
                    count++;
                }
            }
        }
        if (model.tailModel != null) {
            count++;
        } else if (model.isCircleMenu()) {
            count += 2;
        }
        return count;
    }

    /**
     * Maps a descriptor back to its model: a negative itemIndex means the section header, an index
     * past the item array means the section footer, anything else is an item.
     */
    private PicassoModel getItemModel(int position) {
        ItemDescriptor descriptor = items[position];
        return descriptor.itemIndex < 0 ? model.sections[descriptor.sectionIndex].header :
                (descriptor.itemIndex < model.sections[descriptor.sectionIndex].items.length ? model.sections[descriptor.sectionIndex].items[descriptor.itemIndex] :
                        model.sections[descriptor.sectionIndex].footer);
    }

    public void refreshAll() {
        // Rebinds every row without rebuilding descriptors, so it only reflects changes inside
        // existing models, not changes to section or item counts.
        notifyItemRangeChanged(0, getItemCount());
    }

    public static class GridViewHolder extends RecyclerView.ViewHolder {
        /**
         * The PicassoGroupView created in onCreateViewHolder, which view wrappers render into.
         */
        private FrameLayout container;

        private GridViewHolder(FrameLayout container) {
            super(container);
            this.container = container;
        }
    }

    public interface OnItemClickListener2 {
        void onItemClick(int sectionIndex, int itemIndex);
    }

    /**
     * One adapter position: its section, its index in section.items (-1 for a header, the item
     * count for a footer, 0 for a dummy) and its RecyclerView view type.
     */
    public static class ItemDescriptor {
        int sectionIndex;
        int itemIndex;
        int viewType;

        public ItemDescriptor(int sectionIndex, int itemIndex, int viewType) {
            this.sectionIndex = sectionIndex;
            this.itemIndex = itemIndex;
            this.viewType = viewType;
        }
    }

    @Override
    @Keep
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // RecyclerView calls this raw overload; the cast holds because onCreateViewHolder creates
        // only GridViewHolder instances.
        onBindViewHolder((GridViewHolder) holder, position);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Forwards each attach to onHolderAttached, whose body is empty here.
        onHolderAttached((GridViewHolder) holder);
    }
}
