/*
 * Feeds a RecyclerView-based carousel with pages built from the children of a ScrollPageViewModel.
 * In linear mode, adapter position 0 is a head placeholder sized by the first page's margin and
 * positions 1..n are the pages. Position n+1 is a tail placeholder unless showExtraItem is set. In
 * circular mode with more than one page, the item count is Integer.MAX_VALUE and each position
 * maps to a page by modulo. Margins are rebuilt whenever the model or orientation changes, and
 * page models are written into the owning CarouselView's cache, which getItemViewType reads first.
 */
package com.dianping.picassocommonmodules.widget;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.picasso.PicassoView;
import com.dianping.picasso.PicassoViewMap;
import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picasso.model.GroupModel;
import com.dianping.picasso.model.ListItemModel;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.view.PicassoGroupView;
import com.dianping.picassocommonmodules.model.ScrollPageViewModel;
import com.dianping.picassocontroller.vc.PicassoVcListener;

/**
 * 自定义适配器
 */
public class CarouselAdapter extends RecyclerView.Adapter {
    private static final String TAG = CarouselAdapter.class.getSimpleName();
    /**
     * Used only to find the owning CarouselView by model.viewId so the shared model cache can be
     * reached.
     */
    private PicassoVcListener viewController;
    /**
     * Passed to the view wrapper when a page is drawn; while it is null, pages get sized but not
     * drawn.
     */
    private PicassoView picassoView;
    private ScrollPageViewModel model;
    /**
     * Set from whether the pages fill the carousel: only when they don't does a tail placeholder,
     * sized by the last margin, follow the last page so that page can sit at its margin too.
     */
    private boolean showExtraItem;
    private boolean circular = false;
    /**
     * With at most this many pages, each page gets its own view type (see getItemViewType); above
     * it, pages with equal reuseId share holders.
     */
    private int reuseThreshold = 10;
    /**
     * 0 means horizontal and any other value vertical; it picks whether margins and placeholders
     * use width or height.
     */
    private int orientation = 0;

    public CarouselAdapter(PicassoVcListener viewController, PicassoView picassoView, ScrollPageViewModel model) {
        this.viewController = viewController;
        this.model = model;
        this.picassoView = picassoView;
        // Margins must exist before the first bind, which sizes placeholders from them. If the
        // CarouselView cannot be found yet, the cache writes go into a throwaway array.
        updateMargins();
        cacheModels(model.children, 0);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout container;

        private ItemViewHolder(FrameLayout view) {
            super(view);
            container = view;
        }

    }

    public void setViewController(PicassoVcListener viewController) {
        this.viewController = viewController;
    }

    public void setPicassoView(PicassoView picassoView) {
        this.picassoView = picassoView;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        // Margins depend on the scroll axis, so they are recomputed with it.
        updateMargins();
    }

    /**
     * 存储每个子控件的偏移距离，用于控制carouselView里label的展示情况
     */
    private int[] margins;

    public int[] getMargins() {
        return margins;
    }

    public void setShowExtraItem(boolean showExtraItem) {
        this.showExtraItem = showExtraItem;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ItemViewHolder) holder, position);
    }

    public void bindViewHolder(ItemViewHolder holder, final int position) {

        // Circular mode has no placeholders: for example, with 5 pages, position 12 renders page
        // 12 % 5 = 2.
        if (circular && childCount() > 1) {
            if (model.children.length != 0) {
                int modelIndex = position % model.children.length;
                renderModel(holder, model.children[modelIndex], modelIndex);
            }
        } else {
            if (position == 0) {
                // A recycled holder may still hold page views, so it is emptied before becoming a
                // placeholder. It is sized to margins[0] along the axis and -1 (MATCH_PARENT)
                // across it, pushing the first page in by its margin.
                holder.container.removeAllViews();
                if (margins != null && margins.length > 0) {
                    //设置头部占位item的宽高
                    if (0 == orientation) {//horizontal
                        holder.container.setLayoutParams(new LinearLayoutCompat.LayoutParams(new ViewGroup.MarginLayoutParams(margins[0], -1)));
                    } else {
                        holder.container.setLayoutParams(new LinearLayoutCompat.LayoutParams(new ViewGroup.MarginLayoutParams(-1, margins[0])));
                    }
                }
            } else if (!showExtraItem && position == childCount() + 1) {
                // The tail placeholder sits at childCount()+1 and exists only when showExtraItem
                // is false; it uses the last page's margin.
                holder.container.removeAllViews();
                if (margins != null && margins.length != 0) {
                    //设置尾部占位item的宽高
                    if (0 == orientation) {
                        holder.container.setLayoutParams(new LinearLayoutCompat.LayoutParams(new ViewGroup.MarginLayoutParams(margins[margins.length-1], -1)));
                    } else {
                        holder.container.setLayoutParams(new LinearLayoutCompat.LayoutParams(new ViewGroup.MarginLayoutParams(-1, margins[margins.length-1])));
                    }
                }
            } else {
                // Pages are shifted one place by the head placeholder; a position outside the
                // pages is left unbound.
                int realPos = position - 1;
                if(realPos < 0 || realPos >= childCount()){
                    return;
                }
                renderModel(holder, model.children[position - 1], position - 1);
            }
        }
    }

    @Override
    public int getItemCount() {
        // For example, 3 linear pages give 5 items (head, 3 pages, tail), or 4 when showExtraItem
        // is set. Zero pages still give 1 or 2 placeholders.
        if (circular && childCount() > 1) {
            return Integer.MAX_VALUE;
        } else {
            if (showExtraItem) {
                return childCount() + 1;
            } else {
                return childCount() + 2;
            }
        }
    }

    private int childCount() {
        return model.children == null ? 0 : model.children.length;
    }

    public int getPageCount() {
        return childCount();
    }

    //获取对应类型id
    @Override
    public int getItemViewType(int position) {
        if (model.children == null || model.children.length == 0) {
            return 0;
        }
        int realPosition;
        if (!circular) {
            // Placeholders and positions past the last page all share type 0.
            if (position <= 0 || position >= model.children.length + 1) {
                return 0;
            }
            realPosition = (position - 1) % model.children.length;
        } else {
            realPosition = position % model.children.length;
        }
        PicassoModel cachedModel = findCachedItems().get(realPosition);
        // Adding the page index keeps each page in its own holder pool: for example, page 2 with
        // reuseId 7 gets type 9. Above reuseThreshold, only reuseId counts.
        int position0 = (getPageCount() <= reuseThreshold) ? realPosition : 0;

        // The cached model takes precedence over the entry in model.children.
        if (cachedModel != null && cachedModel instanceof ListItemModel) {
            return position0 + ((ListItemModel) cachedModel).reuseId;
        } else if (model.children[realPosition] != null && model.children[realPosition] instanceof ListItemModel) {
            return position0 + ((ListItemModel) (model.children[realPosition])).reuseId;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Every holder starts at size 0x0; binding gives it either placeholder or page dimensions.
        FrameLayout container = new PicassoGroupView(parent.getContext());

        container.setLayoutParams(new LinearLayoutCompat.LayoutParams(new ViewGroup.MarginLayoutParams(0, 0)));
        return new ItemViewHolder(container);
    }

    /**
     * 转化并绑定Model
     */

    private void renderModel(ItemViewHolder holder, PicassoModel model, int position) {
        // Null, null-flagged or non-group models are logged by adapter position and not drawn.
        if (model == null || model.isNull() || !(model instanceof GroupModel)) {
            Log.e(TAG, "Render NullView in position:" + holder.getAdapterPosition());
            return;
        }

        // A width of 0 is taken as unset and inherits the carousel's width; height is used as
        // given.
        if (model.getViewParams().width == 0) {
            model.getViewParams().width = this.model.getViewParams().width;
        }

        // Each page takes the carousel's hostId.
        model.hostId = this.model.hostId;
        // a page holder takes the size of its page
        holder.container.setLayoutParams(new LinearLayoutCompat.LayoutParams(new ViewGroup.MarginLayoutParams(
                model.getViewParams().width, model.getViewParams().height)));

        // The wrapper is picked by the page's type and draws the page into the holder's container.
        BaseViewWrapper viewWrapper = PicassoViewMap.getViewWrapper(model.type);
        if (viewWrapper != null && picassoView != null) {
            viewWrapper.refreshView(holder.container, model, picassoView);
        }
    }

    public void setCircular(boolean circular) {
        this.circular = circular;
    }

    @UiThread
    public void updateModel(ScrollPageViewModel newModel, ScrollPageViewModel oldModel) {
        model = newModel;
        // Margins and cache are refreshed before notifyDataSetChanged, so every rebind reads the
        // new model.
        updateMargins();
        cacheModels(model.children, 0);
        notifyDataSetChanged();
    }

    private void cacheModels(PicassoModel[] picassoModels, int startIndex) {
        if (picassoModels == null || picassoModels.length == 0) {
            return;
        }
        for (int i = 0; i < picassoModels.length; i++) {
            // Keys are startIndex + i, so the calls here with 0 key the cache by page index.
            findCachedItems().put(startIndex + i, picassoModels[i]);
        }
    }

    @NonNull
    private SparseArray<PicassoModel> findCachedItems() {
        // Resolved on every call; when no CarouselView is found, a new empty array is returned, so
        // writes are lost and reads give null.
        View view = viewController.findViewById(model.viewId);
        if (view != null && view instanceof CarouselView) {
            return ((CarouselView) view).getCachedItems();
        }
        return new SparseArray<>();
    }

    /**
     * 获取每个子控件的起始偏移距离
     */
    private void updateMargins() {
        // Each margin is half the leftover space along the axis: for example, a horizontal
        // carousel 375 wide with a page 315 wide gives (375 - 315) / 2 = 30. A page larger than
        // the carousel gives a negative margin.
        margins = new int[childCount()];
        for (int i = 0; i < margins.length; i++) {
            if (0 == orientation) {
                margins[i] = (model.getViewParams().width - model.children[i].getViewParams().width) / 2;
            } else {
                margins[i] = (model.getViewParams().height - model.children[i].getViewParams().height) / 2;
            }
        }
    }
}
