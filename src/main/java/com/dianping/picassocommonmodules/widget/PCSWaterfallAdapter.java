/*
 * Feeds a RecyclerView with a staggered-grid waterfall built from a WaterfallModel: an optional
 * header slot when headerHeight is positive, then itemCount item slots, then a load-more slot when
 * a footer is set. Item models live in a SparseArray owned by the PicassoWaterfallView that
 * viewContainer finds by the model's viewId. cacheModels fills that array on construction and in
 * updateModel, and getItemViewType and onBindViewHolder read it back. Binding sizes each
 * PicassoGroupView from its model's height and hands rendering to the view wrapper registered for
 * the model type. diffAndNotify compares two models so it can send ranged notifications instead of
 * a full refresh where possible.
 */
package com.dianping.picassocommonmodules.widget;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.util.SparseArray;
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
import com.dianping.picassocommonmodules.views.PicassoWaterfallView;
import com.dianping.picassocontroller.vc.PicassoVcListener;

public class PCSWaterfallAdapter extends RecyclerView.Adapter<PCSWaterfallAdapter.WaterfallViewHolder> {
    private static final String TAG = PCSWaterfallAdapter.class.getSimpleName();

    /**
     * View types for the three special slots; item slots use the item model's nameHash instead, or
     * 0.
     */
    private static final int HEADER_TYPE = 0xfffd;
    private static final int LOAD_MORE_TYPE = 0xffff;
    private static final int EMPTY_ITEM_TYPE = 0xfffe;
    /**
     * Replaced by updateModel; every position calculation reads headerHeight, itemCount and footer
     * from it.
     */
    private WaterfallModel waterfallModel;

    /**
     * Finds the PicassoWaterfallView by viewId, which holds the item cache and the load-more
     * listener, and supplies the host used for rendering.
     */
    private final PicassoVcListener viewContainer;

    public PCSWaterfallAdapter(PicassoVcListener viewContainer, WaterfallModel waterfallModel) {
        this.viewContainer = viewContainer;
        this.waterfallModel = waterfallModel;
        // Needs the waterfall view to be findable already; otherwise the writes go to a throwaway
        // array and every item binds as empty.
        cacheModels(this.waterfallModel.items, 0);
    }

    @UiThread
    public void updateModel(WaterfallModel model) {
        // Re-caches the new items over keys 0..n-1; keys past the new array's length keep their
        // old entries. No notification is sent here.
        waterfallModel = model;
        cacheModels(this.waterfallModel.items, 0);
    }

    public void diffAndNotify(WaterfallModel newModel, WaterfallModel oldModel) {
        // Counts are whole adapter counts, header and footer included, while diff is the first
        // differing item index. Example: no header, footer on both, old viewIds [a,b,c], new
        // [a,b,x,y], same first key: oldCount 4, newCount 5, diff 2, so positions 2..3 change and
        // position 4 is inserted.
        int oldCount = countItems(oldModel);
        int newCount = countItems(newModel);
        int diff = findFirstChange(oldModel, newModel);
        // findFirstChange gives 0 for null models, a footer appearing or vanishing, or a changed
        // first item.
        if (oldCount == newCount) {
            if (diff <= 0) { // 无法差量刷新时全局刷新
                notifyDataSetChanged();
            } else {
                notifyItemRangeChanged(diff, oldCount - diff);
            }

        } else if (newCount > oldCount) {
            // Growing list: positions from diff up to the old end are redrawn, then the extra tail
            // is inserted after them.
            notifyItemRangeChanged(diff, oldCount - diff);
            notifyItemRangeInserted(oldCount, newCount - oldCount);
        } else {
            // Shrinking list: only positions up to the new end are redrawn, and the surplus tail
            // is removed.
            notifyItemRangeChanged(diff, newCount - diff);
            notifyItemRangeRemoved(newCount, oldCount - newCount);
        }
    }

    @Keep
    @Override
    public WaterfallViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same empty PicassoGroupView. The 0x0 staggered-grid params are
        // resized in onBindViewHolder, and the type only keeps recycled holders apart.
        FrameLayout view = null;
        view = new PicassoGroupView(parent.getContext());
        view.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(new ViewGroup.MarginLayoutParams(0,0)));
        return new WaterfallViewHolder(view);
    }

    @Keep
    @Override
    public int getItemViewType(int position) {
        // Stays 0 for a non-null model that is not a WaterfallItemModel, and for positions past
        // the load-more slot.
        int itemViewType = 0;
        if (waterfallModel.headerHeight > 0 && position == 0) {
            itemViewType = HEADER_TYPE;
        } else {
            if (waterfallModel.headerHeight > 0) {
                // Shifts to an item-list index, so item i sits at adapter position i+1 behind the
                // header.
                -- position;
            }
            // The slot just after the last item is the load-more slot; getItemCount only includes
            // it when footer is set.
            if (position == waterfallModel.itemCount) {
                itemViewType = LOAD_MORE_TYPE;
            } else if (position < waterfallModel.itemCount) {
                PicassoModel picassoModel = getModelAt(position);
                // group model
                if (picassoModel != null && picassoModel instanceof WaterfallItemModel) {
                    itemViewType = ((WaterfallItemModel)picassoModel).nameHash;
                } else if (picassoModel == null || picassoModel.isNull()) {
                    itemViewType = EMPTY_ITEM_TYPE;
                }
            }
        }

        return itemViewType;
    }

    /**
     * Returns null when the view under viewId is not a PicassoWaterfallView or has no listener
     * set.
     */
    private PicassoWaterfallView.OnLoadMoreListener findLoadMoreListener() {
        View loadMoreView = viewContainer.findViewByViewId(waterfallModel.viewId);
        PicassoWaterfallView.OnLoadMoreListener onLoadMoreListener = null;
        if (loadMoreView instanceof PicassoWaterfallView) {
            onLoadMoreListener = ((PicassoWaterfallView)loadMoreView).getOnLoadMoreListener();
        }
        return onLoadMoreListener;
    }

    /**
     * Once cleared, findLoadMoreListener returns null until the PicassoWaterfallView is given a
     * listener again.
     */
    private void clearLoadMoreListener() {
        View loadMoreView = viewContainer.findViewByViewId(waterfallModel.viewId);
        if (loadMoreView instanceof PicassoWaterfallView) {
            ((PicassoWaterfallView)loadMoreView).setOnLoadMoreListener(null);
        }
    }

    public boolean isFirstItem(PicassoModel model) {
        // Identity comparison with the current model's first item, which gets a full row and its
        // own height rules.
        return waterfallModel.items != null && waterfallModel.items[0] == model;
    }

    @Keep
    @Override
    public void onBindViewHolder(WaterfallViewHolder holder, int position) {
        // Computed from the raw adapter position, before the header shift below, because
        // getItemViewType applies that shift itself.
        int itemViewType = getItemViewType(position);
        if (waterfallModel.headerHeight > 0) {
            position -= 1;
        }
        PicassoModel model = null;
        if (itemViewType == HEADER_TYPE) {
            // The header is only a full-span spacer headerHeight dp tall; nothing is rendered into
            // it.
            View view = holder.layout;
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            StaggeredGridLayoutManager.LayoutParams layoutParams1 = null;
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                layoutParams1 = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                layoutParams1.setFullSpan(true);
            }
            if (layoutParams1 != null) {
                layoutParams1.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams1.height = PicassoUtils.dip2px(PicassoEnvironment.globalContext, waterfallModel.headerHeight);
                view.setLayoutParams(layoutParams1);
            }
            return;

        } else if (itemViewType == LOAD_MORE_TYPE) {
            // Loading is triggered by binding this slot, when RecyclerView lays it out; the footer
            // model is then rendered into it.
            model = waterfallModel.footer;
            PicassoWaterfallView.OnLoadMoreListener onLoadMoreListener = findLoadMoreListener();
            if (onLoadMoreListener != null) {
                onLoadMoreListener.onLoadMore();
                // Remove listener avoid duplicate onloadmore call.
                clearLoadMoreListener();
            }
            if (holder.layout.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams)holder.layout.getLayoutParams()).setFullSpan(true);
            }
        } else if (itemViewType == EMPTY_ITEM_TYPE) {
            // Drops child views left over from an earlier binding of this recycled holder. model
            // stays null, so renderModel only logs.
            holder.layout.removeAllViews();
            if (holder.layout.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams)holder.layout.getLayoutParams()).setFullSpan(true);
            }
        }else if (position < waterfallModel.itemCount) {
            // The cache key equals the header-adjusted position.
            model = getModelAt(position);
            if (holder.layout.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                if (isFirstItem(model)) { // 首个item占满整行
                    ((StaggeredGridLayoutManager.LayoutParams)holder.layout.getLayoutParams()).setFullSpan(true);
                } else {
                    ((StaggeredGridLayoutManager.LayoutParams)holder.layout.getLayoutParams()).setFullSpan(false);
                }
            }
        }

        // For empty slots or unusable models, renderModel logs and returns, leaving the layout as
        // it is.
        renderModel(holder, model);

        View view = holder.layout;
        // 按model高度设置item尺寸
        if (itemViewType != LOAD_MORE_TYPE && itemViewType != EMPTY_ITEM_TYPE) {
            // Only GroupModels with a positive height get an explicit size. Items other than the
            // first add itemGap: height 100 with itemGap 8 gives dip2px(108), while the first item
            // gets dip2px(100).
            if (model != null && !model.isNull() && model instanceof GroupModel && ((GroupModel)model).height > 0 && view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams ) {
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                if (isFirstItem(model)) { //排除顶部
                    layoutParams.height = PicassoUtils.dip2px(PicassoEnvironment.globalContext, ((GroupModel)model).height);
                } else {
                    layoutParams.height = PicassoUtils.dip2px(PicassoEnvironment.globalContext, ((GroupModel)model).height + waterfallModel.itemGap);
                }
                view.setLayoutParams(layoutParams);
            }
        }

        if (itemViewType != LOAD_MORE_TYPE && itemViewType != EMPTY_ITEM_TYPE) {
            // A first item with zero height is set to 1 pixel, so the full-span top row stays in
            // the layout but is nearly invisible.
            if (model != null && !model.isNull() && model instanceof GroupModel && isFirstItem(model) && ((GroupModel)model).height == 0 && view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams ) {
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = 1;
                view.setLayoutParams(layoutParams);
            }
        }
    }

    private void renderModel(WaterfallViewHolder viewHolder, PicassoModel model) {
        // Only a non-null GroupModel that is not marked null is rendered; anything else is logged
        // and skipped.
        if (model == null || model.isNull() || !(model instanceof GroupModel)) {
            Log.e(TAG, "Render NullView in position:" + viewHolder.getAdapterPosition());
            return;
        }
        // Width 0 counts as unset and takes the waterfall's own width.
        if (model.getViewParams().width == 0) {
            model.getViewParams().width = waterfallModel.getViewParams().width;
        }
        // Copies hostId so the item renders under the same host as the waterfall.
        model.hostId = waterfallModel.hostId;
        // Looked up by model type; an unregistered type leaves the holder's layout untouched.
        BaseViewWrapper viewWrapper = PicassoViewMap.getViewWrapper(model.type);
        if (viewWrapper != null) {
            viewWrapper.refreshView(viewHolder.layout, model, viewContainer.getHost());
        }
    }

    @Keep
    @Override
    public int getItemCount() {
        // Must match getItemViewType's layout. For example, a header, 10 items and a footer give
        // 12.
        int count = 0;
        if (waterfallModel.headerHeight > 0) {
            count += 1;
        }
        if (waterfallModel.footer != null) {
            return count + waterfallModel.itemCount + 1;
        }
        return count+waterfallModel.itemCount;
    }

    /**
     * Same formula as getItemCount, applied to any model so diffAndNotify can size both the old
     * and new lists.
     */
    private int countItems(WaterfallModel model) {
        int count = 0;
        if (model.headerHeight > 0) {
            count += 1;
        }
        if (model.footer != null) {
            return count + model.itemCount + 1;
        }
        return count + model.itemCount;
    }

    /**
     * Steps one adapter position and does not skip the header or load-more slots.
     */
    public int nextIndex(int currentIndex) {
        return currentIndex + 1;
    }

    public int previousIndex(int currentIndex) {
        return currentIndex - 1;
    }

    public boolean isNormalItem(int index) {
        // Expects an adapter position, header included, because it goes through getItemViewType.
        int itemViewType = getItemViewType(index);
        return itemViewType != LOAD_MORE_TYPE && itemViewType != EMPTY_ITEM_TYPE && itemViewType != HEADER_TYPE;
    }

    private PicassoModel getModelAt(int position) {
        // position is an item-list index with no header offset.
        return getItemCache().get(position);
    }

    /**
     * @param offset 写入缓存的起始位置
     */
    private void cacheModels(PicassoModel[] models, int offset) {
        // Keys start at offset: with offset 20, models[0] is stored at key 20. Existing keys are
        // overwritten and never removed.
        if (models == null || models.length == 0) {
            return;
        }
        for (int i = 0; i < models.length; i++) {
            getItemCache().put(i + offset, models[i]);
        }
    }

    @NonNull
    private SparseArray<PicassoModel> getItemCache() {
        // The cache belongs to the view, not the adapter. If the view is missing, each call
        // returns a new empty array, so writes are lost and reads return null.
        View view = viewContainer.findViewByViewId(waterfallModel.viewId);
        if (view == null || !(view instanceof PicassoWaterfallView)) {
            return new SparseArray<>();
        }
        return ((PicassoWaterfallView)view).getCachedItems();
    }

    public void refreshItems() {
        // Redraws only the item slots, starting after the header when there is one; the load-more
        // slot is left alone.
        this.notifyItemRangeChanged(waterfallModel.headerHeight > 0 ? 1 : 0, waterfallModel.itemCount);
    }

    /**
     * Returns 0 when no ranged refresh is possible. Otherwise it returns the first item index
     * whose viewId differs, or the shorter list's length if all shared items match.
     */
    private int findFirstChange(WaterfallModel oldModel, WaterfallModel newModel) {
        if (oldModel == null || newModel == null || oldModel.items == null || newModel.items == null) {
            return 0;
        }
        if (oldModel.footer == null && newModel.footer != null || oldModel.footer != null && newModel.footer == null ) {
            return 0;
        }
        int count = Math.min(oldModel.items.length, newModel.items.length);
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                // The first item passes only if both first items are 0x0, or the old key is
                // non-negative and equals the new key; any other case returns 0 and forces a full
                // refresh.
                if (!(oldModel.items[0].width == 0 && oldModel.items[0].height == 0 && newModel.items[0].width == 0 && newModel.items[0].height == 0) &&
                        (oldModel.items[i].key < 0 || oldModel.items[i].key != newModel.items[i].key)
                        ) {
                    return 0;
                }
            } else {
                // Items after the first are matched by viewId alone.
                if (!oldModel.items[i].viewId.equals(newModel.items[i].viewId)) {
                    return i;
                }
            }
        }
        // For example, old length 5 and new length 7 with all five shared items matching returns
        // 5.
        return count;
    }

    public static class WaterfallViewHolder extends RecyclerView.ViewHolder {

        /**
         * Kept typed as FrameLayout so binding can clear it and pass it to view wrappers without
         * casting itemView.
         */
        private FrameLayout layout;

        private WaterfallViewHolder(FrameLayout layout) {
            super(layout);
            this.layout = layout;
        }
    }

}
