/*
 * Binds a GridViewModel to a PicassoGridView: updateView looks up the host controller by the
 * model's hostId, registers the view, reuses or creates the PicassoGridViewAdapter, pushes the
 * model, resets offset and pull or load state, and mirrors refreshState onto the pull-to-refresh
 * indicator. bindAction turns action names into listeners that report back through callAction, and
 * unbindActions removes them again. The model's adapter field and the view's adapter are kept as
 * the same object, which onScrollEnd uses to turn positions into section and item indices.
 */
package com.dianping.picassocommonmodules.views.gridview;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.dianping.jscore.model.DecodingFactory;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picassocontroller.vc.ControllerRegistry;
import com.dianping.picassocontroller.vc.HostContext;
import com.dianping.picassocontroller.vc.PicassoVcListener;
import com.dianping.picassocontroller.widget.PullToRefreshLayout;
import com.dianping.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper for gridview
 */

public class GridViewWrapper extends BaseViewWrapper<PicassoGridView, GridViewModel> {

    @Override
    @Keep
    public PicassoGridView createView(Context context) {
        return new PicassoGridView(context);
    }

    @Override
    @Keep
    public void updateView(final PicassoGridView gridView, PicassoView controller, final GridViewModel model, GridViewModel oldModel) {
        HostContext hostContext = ControllerRegistry.findHost(model.hostId);
        // Without a host that implements PicassoVcListener nothing on the view is updated; the
        // adapter needs that listener, so only an error is logged.
        if (hostContext != null && hostContext instanceof PicassoVcListener) {
            // Cached items are cleared before the new model is applied, so entries built for the
            // old model are not reused.
            gridView.getCachedItems().clear();
            ((PicassoVcListener) hostContext).registerView(gridView, model.viewId);

            // An existing adapter is reused only when there is an old model to refresh against;
            // needNotify is raised for updateGridModel and the offset reset below, then cleared
            // again before setGridViewModel.
            if (oldModel != null && gridView.getAdapter() != null) {
                model.adapter = gridView.getAdapter();
                model.adapter.refresh((PicassoVcListener) hostContext, model, oldModel);
                gridView.setNeedNotify(true);
            } else {
                // First bind, or no adapter on the view yet: a fresh adapter is built from the
                // host and model and attached.
                model.adapter = new PicassoGridViewAdapter((PicassoVcListener) hostContext, model);
                gridView.setAdapter(model.adapter);
            }
            gridView.updateGridModel(model, oldModel);

            configureCache(gridView.getInnerView(), model);

            // Each update restores the model's content offset and clears the pull-down and
            // load-more flags that onRefresh and onLoadMore set.
            gridView.setContentOffset(model);
            gridView.attachLoadListener();
            gridView.setPullDown(false);
            gridView.setLoadMore(false);

            gridView.setNeedNotify(false);
            gridView.setGridViewModel(model);

            // 根据 refreshState 同步刷新状态
            if ("loading".equals(model.refreshState)) {
                if (!gridView.isRefreshing()) {
                    gridView.startRefresh();
                }
            } else if (gridView.isRefreshing() && !gridView.isStoppingRefresh()) {
                gridView.stopRefresh();
            }
        } else {
            Log.e("GridViewWrapper", "Cannot find host");
        }
    }

    private void configureCache(RecyclerView innerView, GridViewModel model) {
        if (innerView != null && innerView.getRecycledViewPool() != null) {
            // Keeps up to four off-screen item views on the RecyclerView before they go to the
            // recycled pool.
            innerView.setItemViewCacheSize(4);
        }
    }

    @Override
    @Keep
    protected void unbindActions(PicassoGridView view, GridViewModel model) {
        // Clears the load-more and refresh hooks and drops every scroll listener, including those
        // added for onScrollStart and onScrollEnd, then re-adds the one from attachScrollListener.
        view.setOnLoadMoreListener(null);
        view.setRefreshEnable(false);
        view.getInnerView().clearOnScrollListeners();
        view.attachScrollListener();
    }

    @Override
    @Keep
    public DecodingFactory<GridViewModel> getDecodingFactory() {
        return GridViewModel.DECODER;
    }

    @Override
    @Keep
    protected boolean bindAction(final PicassoGridView view, final GridViewModel model, final String action) {
        boolean handled = false;
        // Circle-menu layouts skip this branch, so their onPullDown falls to the else branch and
        // the base bindAction.
        if ("onPullDown".equals(action) && !model.isCircleMenu()) {
            view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // setPullDown(true) marks a user pull until the next updateView clears it; the
                    // offset is reset only after the action has been sent.
                    view.setPullDown(true);
                    callAction(model, action, null);
                    view.resetOffset();
                }

                @Override
                public void onPullingDown(float fraction, int maxDistance, float downDistance) {

                }
            });
            if (model.headerModel != null) {
                view.setHeaderViewModel(model.headerModel);
            }
            handled = true;
        } else if ("onLoadMore".equals(action)) {
            view.setOnLoadMoreListener(new PicassoGridView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    view.setLoadMore(true);
                    callAction(model, action, null);
                }
            });
            handled = true;
        } else if ("getItems".equals(action)) {
            handled = true;
        } else if ("onItemClick".equals(action)) {
            view.setItemClickListener(new PicassoGridViewAdapter.OnItemClickListener2() {
                @Override
                public void onItemClick(int section, int index) {
                    final JSONObject params = new JSONObject();
                    try {
                        params.put("sectionIndex", section);
                        params.put("itemIndex", index);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // callAction runs in finally, so the click is reported even if filling
                        // params failed; section and index come from the adapter's click listener.
                        callAction(model, action, params);
                    }
                }
            });
            handled = true;
        } else if ("onScrollStart".equals(action)) {
            view.getInnerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Reports only the change into a user drag; scrolls that start in the settling
                    // state do not fire it.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        callAction(model, action, null);
                    }
                }
            });
            handled = true;
        } else if ("onScrollEnd".equals(action)) {
            view.getInnerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        final JSONObject params = new JSONObject();
                        try {
                            // x and y are the view's total offsets converted to dp as numbers,
                            // while offset holds the RecyclerView's own scroll offsets as dp
                            // strings.
                            params.put("x", DisplayUtils.px2dp(view.getContext(), view.getAllOffsetX()));
                            params.put("y", DisplayUtils.px2dp(view.getContext(), view.getAllOffsetY()));
                            JSONObject offset = new JSONObject();
                            offset.put("x", "" + PicassoUtils.px2dip(recyclerView.getContext(), recyclerView.computeHorizontalScrollOffset()));
                            offset.put("y", "" + PicassoUtils.px2dip(recyclerView.getContext(), recyclerView.computeVerticalScrollOffset()));
                            params.put("offset", offset);
                            int[] halfVisibleItems = view.getVisibleItems();
                            int[] completelyVisibleItems = view.getCompletelyVisibleItems();
                            JSONArray fullArray = new JSONArray();
                            JSONArray halfArray = new JSONArray();
                            // Both ranges are inclusive positions, e.g. half [3, 5] adds three
                            // entries; with an adapter each is mapped to section and item index, a
                            // position with no descriptor gives an empty object, and without an
                            // adapter the raw position is sent as itemIndex.
                            for (int i = halfVisibleItems[0]; i <= halfVisibleItems[1]; ++i) {
                                JSONObject item = new JSONObject();
                                if (model.adapter != null) {
                                    PicassoGridViewAdapter.ItemDescriptor index = model.adapter.getItem(i);
                                    if (index != null) {
                                        item.put("sectionIndex", index.sectionIndex);
                                        item.put("itemIndex", index.itemIndex);
                                    }
                                } else {
                                    item.put("itemIndex", i);
                                }
                                halfArray.put(item);
                            }
                            for (int i = completelyVisibleItems[0]; i <= completelyVisibleItems[1]; ++i) {
                                JSONObject item = new JSONObject();
                                if (model.adapter != null) {
                                    PicassoGridViewAdapter.ItemDescriptor index = model.adapter.getItem(i);
                                    if (index != null) {
                                        item.put("sectionIndex", index.sectionIndex);
                                        item.put("itemIndex", index.itemIndex);
                                    }
                                } else {
                                    item.put("itemIndex", i);
                                }
                                fullArray.put(item);
                            }
                            JSONObject visibleItems = new JSONObject();
                            visibleItems.put("half", halfArray);
                            visibleItems.put("full", fullArray);
                            params.put("visibleItems", visibleItems);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Sent in finally, so the scroll-end event fires with whatever params
                            // were built, even after a JSONException.
                            callAction(model, action, params);
                        }
                    }
                }
            });
            handled = true;
        } else {
            // Every action not handled above re-adds the grid's scroll listener before the base
            // class handles it.
            view.attachScrollListener();
            handled = super.bindAction(view, model, action);
        }
        return handled;
    }

    @Override
    @Keep
    public PicassoModel[] getSubModels(GridViewModel gridModel) {
        // Returns main, tail, header in that order, adding nulls as they are; section headers,
        // footers and items are not listed here.
        List<PicassoModel> models = new ArrayList<>();
        models.add(gridModel.mainModel);
        models.add(gridModel.tailModel);
        models.add(gridModel.headerModel);
        return models.toArray(new PicassoModel[models.size()]);
    }
}
