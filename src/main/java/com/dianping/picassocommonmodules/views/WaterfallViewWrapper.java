/*
 * Binds a decoded WaterfallModel to a PicassoWaterfallView. updateView looks up the host
 * controller, then either reuses the previous adapter and updates it by index paths or by a full
 * diff, or creates a new adapter; after that it applies layout and spacing, refresh state, scroll
 * targets and the scroll flag in a fixed order. bindAction turns named actions into scroll, attach
 * and refresh listeners that call callAction with JSON payloads in dp, and unbindActions clears
 * those listeners while keeping the offset tracker. getSubModels exposes the footer, header and
 * items as child models.
 */
package com.dianping.picassocommonmodules.views;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dianping.codelog.CodeLogger;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.picasso.PicassoUpdateIndexPathHelper;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picassocommonmodules.widget.PCSWaterfallAdapter;
import com.dianping.picassocommonmodules.widget.WaterfallItemModel;
import com.dianping.picassocommonmodules.widget.WaterfallModel;
import com.dianping.picassocontroller.vc.HostContext;
import com.dianping.picassocontroller.vc.ControllerRegistry;
import com.dianping.picassocontroller.vc.PicassoVcListener;
import com.dianping.picassocontroller.widget.PullRefreshLayout;
import com.dianping.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaterfallViewWrapper extends BaseViewWrapper<PicassoWaterfallView, WaterfallModel> {
    @Override
    @Keep
    public PicassoWaterfallView createView(Context ctx) {
        return new PicassoWaterfallView(ctx);
    }

    /**
     * Without a host for model.hostId that is a PicassoVcListener, only an error is logged and the
     * view is left untouched.
     */
    @Override
    @Keep
    public void updateView(final PicassoWaterfallView view, PicassoView container, final WaterfallModel model, final WaterfallModel previousModel) {
        HostContext ctl = ControllerRegistry.findHost(model.hostId);
        if (ctl != null && ctl instanceof PicassoVcListener) {
            // The cached items are cleared on every update, and the view is registered with the
            // host under model.viewId.
            view.getCachedItems().clear();
            ((PicassoVcListener) ctl).registerView(view, model.viewId);
            // The previous adapter is carried over and given the new model, and needNotify is set
            // so that attachStaggeredScrollListener below registers the settle listener.
            if (previousModel != null && previousModel.adapter != null) {
                model.adapter = previousModel.adapter;
                this.prepareRecycledViews(view.getInnerView(), model);
                model.adapter.updateModel(model);
                view.setNeedNotify(true);
                // With index paths and a hint, a targeted update is posted; row indexes map to
                // adapter positions through nextIndex, and a failed update falls back to the full
                // diff in updateModel.
                if (model.indexPaths != null && !TextUtils.isEmpty(model.hint)) {
                    (new PicassoUpdateIndexPathHelper(view.getInnerView(), model.hint, model.indexPaths) {
                        @Override
                        public int indexPathToPosition(int sectionIndex, int rowIndex) {
                            return model.adapter.nextIndex(rowIndex);
                        }

                        @Override
                        public int getItemCount() {
                            return model.itemCount;
                        }
                    }).postUpdateItems(new PicassoUpdateIndexPathHelper.onUpdateListener() {
                        @Override
                        public void onUpdate(boolean successful) {
                            if (!successful) {
                                view.updateModel(model, previousModel);
                            }

                        }
                    });
                } else {
                    view.updateModel(model, previousModel);
                }
            } else {
                // On a first bind, a new adapter wraps the host and model, and the pool is tuned
                // before the adapter is set.
                model.adapter = new PCSWaterfallAdapter((PicassoVcListener) ctl, model);
                this.prepareRecycledViews(view.getInnerView(), model);
                view.setAdapter(model.adapter);
                view.getInnerView().setItemAnimator(null);
            }

            // Order matters: layout and spacing come first, then the settle listener while the
            // flags are still set, and then the flags are cleared for the next update.
            view.applyModel(model, previousModel);
            view.attachStaggeredScrollListener();
            view.setPullDown(false);
            view.setLoadMore(false);
            view.setNeedNotify(false);
            // A non-negative minIndex jumps there immediately, before the refresh handling; a
            // negative value skips it.
            if (model.minIndex >= 0) {
                view.scrollToItem(model.minIndex, false);
            }

            // "loading" starts a refresh if none is running; any other status stops a running
            // refresh unless it is already stopping.
            if ("loading".equals(model.refreshStatus)) {
                if (!view.isRefreshing()) {
                    view.startRefresh();
                }
            } else if (view.isRefreshing() && !view.isStoppingRefresh()) {
                view.stopRefresh();
            }

            // maxIndex is scrolled after minIndex, and animated when scrollable is true, so it
            // decides the final position when both are set.
            if (model.maxIndex >= 0) {
                view.scrollToItem(model.maxIndex, model.scrollable);
            }

            // startIndex and endIndex are taken as the x and y offsets in dp and converted to
            // pixels; reversed selects the smooth scrollOffsetBy, otherwise setScrollOffset moves
            // at once and stores the offsets.
            if (model.endIndex != null) {
                if (model.reversed) {
                    view.scrollOffsetBy(PicassoUtils.dip2px(view.getContext(), model.startIndex.intValue()), PicassoUtils.dip2px(view.getContext(), model.endIndex.intValue()));
                } else {
                    view.setScrollOffset(PicassoUtils.dip2px(view.getContext(), model.startIndex.intValue()), PicassoUtils.dip2px(view.getContext(), model.endIndex.intValue()));
                }
            }

            view.setScrollEnabled(model.enabled);
        } else {
            Log.e("WaterfallViewWrapper", "Cannot find host");
        }
    }

    /**
     * Keeps up to 4 off-screen views in the item cache, and lets the shared pool hold 20 views for
     * the view type of each of the first five items that is a WaterfallItemModel, with its
     * nameHash as the type. Example: 3 items check all 3, while 8 items check only indexes 0 to 4.
     */
    private void prepareRecycledViews(RecyclerView recyclerView, WaterfallModel model) {
        if (recyclerView != null && recyclerView.getRecycledViewPool() != null) {
            recyclerView.setItemViewCacheSize(4);

            // Raise the pool size for the view types of the first few items
            for (int index = 0; index < (model.items.length > 5 ? 5 : model.items.length); ++index) {
                if (model.items[index] instanceof WaterfallItemModel) {
                    recyclerView.getRecycledViewPool().setMaxRecycledViews(((WaterfallItemModel) model.items[index]).nameHash, 20);
                }
            }
        }

    }

    /**
     * Clears every scroll and child-attach listener that bindAction added, together with the
     * load-more and refresh bindings, then adds the offset tracker back so that allOffsetX and
     * allOffsetY keep updating.
     */
    @Override
    @Keep
    protected void unbindActions(PicassoWaterfallView view, WaterfallModel model) {
        view.setOnLoadMoreListener(null);
        view.setRefreshEnable(false);
        view.getInnerView().clearOnScrollListeners();
        view.getInnerView().clearOnChildAttachStateChangeListeners();
        view.attachScrollListener();
    }

    @Override
    @Keep
    public DecodingFactory<WaterfallModel> getDecodingFactory() {
        return WaterfallModel.DECODER;
    }

    /**
     * Each recognised action installs at most one listener and returns true; any other action
     * registers the offset tracker and is passed to the base class.
     */
    @Override
    @Keep
    protected boolean bindAction(final PicassoWaterfallView waterfallView, final WaterfallModel model, final String action) {
        boolean res;
        if ("onPullDown".equals(action)) {
            waterfallView.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // pullDown is set before the action is called so the next updateView registers
                    // the settle listener; the offsets are zeroed after the call.
                    waterfallView.setPullDown(true);
                    WaterfallViewWrapper.this.callAction(model, action, null);
                    waterfallView.resetOffsets();
                }

                @Override
                public void onPullingDown(float percentage, int timeOffset, float pullDistanceOffsetPercentage) {
                }
            });
            // A header model is applied only when the model has one.
            if (model.header != null) {
                waterfallView.setHeaderViewModel(model.header);
            }

            res = true;
        } else if ("onLoadMore".equals(action)) {
            waterfallView.setOnLoadMoreListener(new PicassoWaterfallView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // loadMore is set before the action, with the same effect on the next
                    // updateView as pullDown.
                    waterfallView.setLoadMore(true);
                    WaterfallViewWrapper.this.callAction(model, action, null);
                }
            });
            res = true;
        } else if ("getItems".equals(action)) {
            // getItems needs no listener; returning true marks it as handled.
            res = true;
        } else if ("onScrollStart".equals(action)) {
            waterfallView.getInnerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // State 1 is RecyclerView's dragging state, so the action fires when a drag
                    // begins.
                    if (newState == 1) {
                        WaterfallViewWrapper.this.callAction(model, action, null);
                    }

                }
            });
            res = true;
        } else if ("onScroll".equals(action)) {
            waterfallView.getInnerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Offsets come from computeHorizontalScrollOffset and
                    // computeVerticalScrollOffset, the latter through the custom layout manager
                    // logic, converted to dp; the finally block sends the payload even if a put
                    // fails.
                    JSONObject offset = new JSONObject();

                    try {
                        offset.put("x", PicassoUtils.px2dip(recyclerView.getContext(), recyclerView.computeHorizontalScrollOffset()));
                        offset.put("y", PicassoUtils.px2dip(recyclerView.getContext(), recyclerView.computeVerticalScrollOffset()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        WaterfallViewWrapper.this.callAction(model, action, offset);
                    }

                }
            });
            res = true;
        } else if ("onScrollEnd".equals(action)) {
            waterfallView.getInnerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // At idle, the payload carries the tracked offsets as numbers, the computed
                    // offsets as strings under "offset", and visibleItems with "half" and "full"
                    // index lists.
                    if (newState == 0) {
                        JSONObject offset = new JSONObject();

                        try {
                            offset.put("x", DisplayUtils.px2dip(waterfallView.getContext(), waterfallView.getAllOffsetX()));
                            offset.put("y", DisplayUtils.px2dip(waterfallView.getContext(), waterfallView.getAllOffsetY()));
                            JSONObject normalized = new JSONObject();
                            normalized.put("x", "" + PicassoUtils.px2dip(recyclerView.getContext(), recyclerView.computeHorizontalScrollOffset()));
                            normalized.put("y", "" + PicassoUtils.px2dip(recyclerView.getContext(), recyclerView.computeVerticalScrollOffset()));
                            offset.put("offset", normalized);
                            int[] visibleItems = waterfallView.getVisibleItems();
                            int[] whollyVisibleItems = waterfallView.getCompletelyVisibleItems();
                            // Adapter positions are shifted down by one and floored at 0 to give
                            // item indexes. Example: visible positions [3, 6] give half entries 2
                            // to 5, and with no fully visible item both ends become 0, so full
                            // still lists index 0.
                            int i = Math.max(0, visibleItems[0] - 1);
                            int n = Math.max(0, visibleItems[1] - 1);
                            int j = Math.max(0, whollyVisibleItems[0] - 1);
                            int m = Math.max(0, whollyVisibleItems[1] - 1);
                            JSONArray whollyItemsIndex = new JSONArray();
                            JSONArray partiallyItemsIndex = new JSONArray();

                            JSONObject foreItem;
                            for (; i <= n; ++i) {
                                foreItem = new JSONObject();
                                foreItem.put("itemIndex", i);
                                partiallyItemsIndex.put(foreItem);
                            }

                            for (; j <= m; ++j) {
                                foreItem = new JSONObject();
                                foreItem.put("itemIndex", j);
                                whollyItemsIndex.put(foreItem);
                            }

                            JSONObject visibleIndexes = new JSONObject();
                            visibleIndexes.put("half", partiallyItemsIndex);
                            visibleIndexes.put("full", whollyItemsIndex);
                            offset.put("visibleItems", visibleIndexes);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            WaterfallViewWrapper.this.callAction(model, action, offset);
                        }

                    }
                }
            });
            res = true;
        } else if ("onItemAppear".equals(action)) {
            // Fires the action for each attached child; detaching is ignored.
            waterfallView.getInnerView().addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    WaterfallViewWrapper.this.dispatchItemEvent(waterfallView.getInnerView(), view, model, action);
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                }
            });
            res = true;
        } else if ("onItemDisappear".equals(action)) {
            // Mirrors onItemAppear, firing on detach only.
            waterfallView.getInnerView().addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                    WaterfallViewWrapper.this.dispatchItemEvent(waterfallView.getInnerView(), view, model, action);
                }
            });
            res = true;
        } else {
            // Unrecognised actions still register the offset tracker before the base class binds
            // them.
            waterfallView.attachScrollListener();
            res = super.bindAction(waterfallView, model, action);
        }

        return res;
    }

    /**
     * The adapter is cast to PCSWaterfallAdapter before the null check. Positions of 0 or below,
     * including -1 for a view that is no longer bound, are skipped, as are items the adapter does
     * not report as normal; itemIndex is adapter.previousIndex of the position. Failures while
     * building or sending are logged, not thrown.
     */
    private void dispatchItemEvent(RecyclerView recyclerView, View itemView, PicassoModel model, String eventType) {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            PCSWaterfallAdapter adapter = (PCSWaterfallAdapter) recyclerView.getAdapter();
            int index = recyclerView.getChildAdapterPosition(itemView);
            if (index > 0 && adapter != null && adapter.isNormalItem(index)) {
                try {
                    JSONObject e = new JSONObject();
                    e.put("itemIndex", adapter.previousIndex(index));
                    this.callAction(model, eventType, e);
                } catch (Exception exception) {
                    CodeLogger.logException(WaterfallViewWrapper.class, exception.getMessage());
                }
            }

        }
    }

    /**
     * The order is footer, header, then items; footer and header are added even when null, and the
     * raw list is copied into a PicassoModel array.
     */
    @Override
    @Keep
    public PicassoModel[] getSubModels(WaterfallModel model) {
        ArrayList subviewsBox = new ArrayList();
        subviewsBox.add(model.footer);
        subviewsBox.add(model.header);
        Collections.addAll(subviewsBox, model.items);
        return (PicassoModel[]) subviewsBox.toArray(new PicassoModel[subviewsBox.size()]);
    }
}
