/*
 * Shows list nodes in a PicassoListView through one CellAdapter per view, which is kept across
 * updates and pointed at the newest ListModel. The wrapper registered for each item's type fills
 * that cell's FrameLayout via refreshView. Pull-to-refresh and load-more are wired only when the
 * node lists those actions.
 */
package com.dianping.picasso.creator;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.jscore.model.DecodingFactory;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.PicassoViewMap;
import com.dianping.picasso.model.ListItemModel;
import com.dianping.picasso.model.ListModel;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.view.list.PicassoListView;
import com.dianping.picassocontroller.widget.PullRefreshLayout;

/**
 * A list node: its cells (each laid out by the wrapper of its own type) in a recycled list.
 * Actions: "pullDown" (the refresh spinner was pulled) and "loadMore" (the last cell came up).
 */
public class ListViewWrapper extends BaseViewWrapper<PicassoListView, ListModel> {
    private static final DecodingFactory<ListModel> FACTORY = new DecodingFactory<ListModel>() {
        @Override
        public ListModel[] createArray(int size) {
            return new ListModel[size];
        }

        @Override
        public ListModel createInstance() {
            return new ListModel();
        }
    };

    @Override
    public PicassoListView createView(Context context) {
        return new PicassoListView(context);
    }

    @Override
    public void updateView(PicassoListView view, PicassoView picassoView, ListModel model, ListModel oldModel) {
        // Reuses the adapter already attached so the RecyclerView keeps its recycled holders; a
        // view with no adapter, or a different one, gets a new one.
        CellAdapter adapter = view.getAdapter() instanceof CellAdapter ? (CellAdapter) view.getAdapter() : new CellAdapter();
        adapter.model = model;
        adapter.picassoView = picassoView;
        // setAdapter binds everything anew, so the explicit notify is only needed when the same
        // adapter now points at a new model.
        if (view.getAdapter() != adapter) {
            view.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Sets the flag only on a mismatch, so a repeated update with the same value leaves the
        // spinner's state alone.
        if (view.isRefreshing() != model.refreshing) {
            view.setRefreshing(model.refreshing);
        }
    }

    @Override
    public PicassoModel[] getSubModels(ListModel model) {
        return model.items;
    }

    @Override
    protected boolean bindAction(final PicassoListView view, final ListModel model, final String action) {
        if ("pullDown".equals(action)) {
            view.setRefreshEnable(true);
            view.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    callAction(model, action, null);
                }
            });
            return true;
        }
        if ("loadMore".equals(action)) {
            view.getInnerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView list, int dx, int dy) {
                    // A positive dy is a downward scroll, and canScrollVertically(1) is false at
                    // the bottom. The action, with no payload, is sent from every scroll callback
                    // that meets both conditions.
                    if (dy > 0 && !list.canScrollVertically(1)) {
                        callAction(model, action, null);
                    }
                }
            });
            return true;
        }
        return super.bindAction(view, model, action);
    }

    @Override
    protected void unbindActions(PicassoListView view, ListModel model) {
        super.unbindActions(view, model);
        view.setRefreshEnable(false);
        view.getInnerView().clearOnScrollListeners();
    }

    @Override
    public DecodingFactory<ListModel> getDecodingFactory() {
        return FACTORY;
    }

    /**
     * Keeps no copy of the items: each call reads model.items directly, so the model set by
     * updateView is what the list shows.
     */
    private static class CellAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ListModel model;
        PicassoView picassoView;

        @Override
        public int getItemViewType(int position) {
            // Cells share recycled holders by reuseId. Any item that is not a ListItemModel uses
            // type 0, the same pool as a cell whose reuseId is 0.
            PicassoModel item = model.items[position];
            return item instanceof ListItemModel ? ((ListItemModel) item).reuseId : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FrameLayout cell = new FrameLayout(parent.getContext());
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PicassoModel item = model.items[position];
            FrameLayout cell = (FrameLayout) holder.itemView;
            // A missing or undecoded item blanks the recycled frame instead of showing the
            // previous cell's views.
            if (item == null || item.isNull()) {
                cell.removeAllViews();
                return;
            }
            BaseViewWrapper wrapper = PicassoViewMap.getViewWrapper(item.type);
            // An item whose type has no registered wrapper falls back to the one registered for
            // "view".
            if (wrapper == null) {
                wrapper = PicassoViewMap.getViewWrapper(PicassoModel.typeOf("view"));
            }
            wrapper.refreshView(cell, item, picassoView);
        }

        @Override
        public int getItemCount() {
            return model.items == null ? 0 : model.items.length;
        }
    }
}
