/*
 * Renders a paging carousel backed by a CarouselView and a CarouselAdapter built from the model's
 * children. updateView finds the host controller and binds the view to it. It then reuses or
 * creates the adapter, copies the model's settings onto the view and scrolls to the model's
 * current page. Throughout this, an updating flag stays raised so that page, drag and click
 * listeners stay silent during programmatic changes. handleCommandView applies page-scroll
 * commands. bindAction registers listeners for page change, scroll start, scroll, end of dragging
 * and click, and unbindActions removes them, including the scroll listeners recorded on the view.
 */
package com.dianping.base.picasso;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.view.command.BaseViewCommandModel;
import com.dianping.picasso.view.command.CommandViewInterface;
import com.dianping.picassocommonmodules.model.ScrollPageParams;
import com.dianping.picassocommonmodules.model.ScrollPageViewModel;
import com.dianping.picassocommonmodules.model.ViewCommandModel;
import com.dianping.picassocommonmodules.widget.CarouselAdapter;
import com.dianping.picassocommonmodules.widget.CarouselView;
import com.dianping.picassocontroller.vc.ControllerRegistry;
import com.dianping.picassocontroller.vc.HostContext;
import com.dianping.picassocontroller.vc.PicassoVcListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScrollPageViewWrapper extends BaseViewWrapper<CarouselView, ScrollPageViewModel>
    implements
        CommandViewInterface {
    @Override
    public CarouselView createView(Context context) {
        return new CarouselView(context);
    }

    @Override
    public void updateView(final CarouselView carouselView, PicassoView picassoView,
                           ScrollPageViewModel model, ScrollPageViewModel oldModel) {
        // Updating is raised only on a re-render (when oldModel is non-null); listeners check
        // isUpdating, so changes made here do not fire page events.
        carouselView.setUpdating(oldModel != null);
        HostContext context = ControllerRegistry.findHost(model.hostId);
        if (context == null || !(context instanceof PicassoVcListener)) {
            Log.e("ScrollPageViewWrapper", "Cannot find host");
            // The flag is lowered on this early path as well, otherwise listeners would stay
            // muted.
            carouselView.setUpdating(false);
        } else {
            // Each successful update empties the view's cached items before the adapter is reused
            // or replaced.
            carouselView.getCachedItems().clear();
            ((PicassoVcListener)context).bindView(carouselView, model.viewId);
            // The existing adapter is reused only on a re-render and only if one is already
            // attached.
            if (oldModel != null && carouselView.getAdapter() != null) {
                // The count is flagged as changed only when both child arrays exist and their
                // lengths differ; for example, 3 to 5 gives true, and null on either side gives
                // false.
                if (!(model.children == null
                    || oldModel.children == null
                    || model.children.length == oldModel.children.length)) {
                    carouselView.setItemCountChanged(true);
                }
                else {
                    carouselView.setItemCountChanged(false);
                }
                model.indicatorView = (CarouselAdapter)carouselView.getAdapter();
                model.indicatorView.setViewController((PicassoVcListener)context);
                model.indicatorView.setPicassoView(picassoView);
                model.indicatorView.setShowExtraItem(isViewPagerFilled(model));
                model.indicatorView.updateModel(model, oldModel);
            } else {
                // On a first bind, the count counts as changed whenever there is at least one
                // child.
                if (model.children == null || model.children.length == 0) {
                    carouselView.setItemCountChanged(false);
                }
                else {
                    carouselView.setItemCountChanged(true);
                }
                model.indicatorView = new CarouselAdapter((PicassoVcListener)context, picassoView,
                    model);
                model.indicatorView.setShowExtraItem(isViewPagerFilled(model));

                carouselView.setAdapter(model.indicatorView);
                // In this wrapper, cornerRadius holds the current page index, and a negative value
                // is clamped to 0; for example, -1 becomes 0 before the page change is dispatched.
                model.cornerRadius = model.cornerRadius < 0 ? 0 : model.cornerRadius;
                carouselView.dispatchPageChanged(model.cornerRadius);
            }

            ScrollPageParams viewParams = (ScrollPageParams)model.getViewParams();
            carouselView.setDirection(model.currentPage);
            carouselView.setShowPageControl(model.autoScroll);
            carouselView.setAutoPlayTimeInteval(model.scrollDirection);

            carouselView.setDotNormalColor(viewParams.backgroundColorValue);
            carouselView.setDotPressedColor(viewParams.textColorValue);
            // The dot layout is applied only when the model has margins and non-null layoutParams.
            if (model.hasMargins() && model.layoutParams != null) {
                carouselView.setDotLayoutParams(model.layoutParams);
            }

            carouselView.setCircularScrollEnable(model.loop);
            carouselView.setBounce(model.clipToBounds);
            carouselView.setAutoPlay(model.pagingEnabled);
            carouselView.setDisableScroll(model.scrollEnabled);
            // Skipped when model.children is null: its length bounds the page scroll.
            if (model.children != null) {
                carouselView.scrollToPage(model.cornerRadius, model.children.length);
            }

            // Lowering the flag last means that only events after the update reach the page.
            carouselView.setUpdating(false);
        }
    }

    /**
     * Returns false only when the page at the current index (cornerRadius) is narrower than the
     * pager. For example, a pager 375 wide with a 300-wide page gives 75 > 0, so the result is
     * false. A null model, null children or an out-of-range index gives true. The result is passed
     * to setShowExtraItem.
     */
    private boolean isViewPagerFilled(ScrollPageViewModel model) {
        boolean isViewPagerFilled = true;
        if (model != null && model.children != null) {
            // This bounds check guards the children array access below.
            if (model.cornerRadius >= 0 && model.cornerRadius < model.children.length) {
                // the current page is narrower than the pager itself
                if (model.getViewParams().width - model.children[model.cornerRadius].getViewParams().width
                    > 0) {
                    isViewPagerFilled = false;
                }
            }
        }
        return isViewPagerFilled;
    }

    @Override
    public DecodingFactory getDecodingFactory() {
        return ScrollPageViewModel.decoder;
    }

    @Override
    public DecodingFactory getCommandViewDecodingFactory() {
        return ViewCommandModel.decoder;
    }

    @Override
    public void handleCommandView(final View view, @NonNull final BaseViewCommandModel viewCommand,
                                  @NonNull final PicassoModel picassoModel) {
        // The base class handles the command first; the page scroll below is extra.
        super.handleCommandView(view, viewCommand, picassoModel);
        if (viewCommand instanceof ViewCommandModel
            && picassoModel instanceof ScrollPageViewModel) {
            ViewCommandModel commmandModel = (ViewCommandModel)viewCommand;
            ScrollPageViewModel scrollPageViewModel = (ScrollPageViewModel)picassoModel;
            // Commands are applied only when pagingEnabled (fed to setAutoPlay) and loop (fed to
            // setCircularScrollEnable) are both false.
            if (commmandModel.commandExtra != null
                && !scrollPageViewModel.pagingEnabled
                && !scrollPageViewModel.loop) {
                // The index is stored back into cornerRadius even when no scroll happens because
                // children is null, so later updates start from it.
                int index = commmandModel.commandExtra.index;
                // A smooth scroll targets adapter position index + 1 on the inner RecyclerView
                // (index 2 scrolls to position 3); otherwise scrollToPage is used, bounded by the
                // child count.
                if (commmandModel.commandExtra.smooth != null
                    && commmandModel.commandExtra.smooth) {
                    ((CarouselView)view).getInnerView().smoothScrollToPosition(index + 1);
                } else if (scrollPageViewModel.children != null) {
                    ((CarouselView)view).scrollToPage(index,
                        ((ScrollPageViewModel)picassoModel).children.length);
                }
                ((ScrollPageViewModel)picassoModel).cornerRadius = index;
            }
        }
    }

    @Override
    protected boolean bindAction(final CarouselView carouselView,
                                 final ScrollPageViewModel picassoModel, final String action) {
        // Page change, end-of-drag and click callbacks are suppressed while the view is updating;
        // onScroll is not.
        if ("onPageChanged".equals(action)) {
            carouselView.setOnPageChangedListener(new CarouselView.OnPageChangedListener() {
                @Override
                public void onChanged(int pageIndex) {
                    if (!carouselView.isUpdating()) {
                        callAction(picassoModel, action,
                            new JSONBuilder().put("pageIndex", pageIndex).toJSONObject());
                    }
                }
            });
        } else if ("onScrollStart".equals(action)) {
            RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // This fires once when a drag begins, not on settling or idle, and only
                    // outside an update.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING
                        && !carouselView.isUpdating()) {
                        callAction(picassoModel, action, null);
                    }
                }
            };
            carouselView.getInnerView().addOnScrollListener(listener);
            // Each listener is recorded so unbindActions can remove it; otherwise repeated binds
            // would pile listeners onto the inner RecyclerView.
            carouselView.scrollListeners.add(listener);
        } else if ("onScroll".equals(action)) {
            RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    JSONObject obj = new JSONObject();
                    try {
                        int x = recyclerView.computeHorizontalScrollOffset();
                        int y = recyclerView.computeVerticalScrollOffset();
                        // need to subtract offsets
                        LinearLayoutManager mLayoutManager = (LinearLayoutManager)recyclerView
                            .getLayoutManager();
                        // The snap view's measured size is subtracted along the scroll axis, with
                        // orientation 0 (or a null model) meaning horizontal. For example, an
                        // offset of 800 px with a 375 px snap view reports x = 425 px, then
                        // converted to dip.
                        if (carouselView != null && carouselView.getSnapHelper() != null) {
                            View snapView = carouselView.getSnapHelper().findSnapView(mLayoutManager);
                            if (snapView != null) {
                                if (picassoModel == null || picassoModel.orientation == 0) {
                                    x -= snapView.getMeasuredWidth();
                                } else {
                                    y -= snapView.getMeasuredHeight();
                                }
                            }
                        }

                        obj.put("x", com.dianping.picasso.PicassoUtils
                            .px2dip(recyclerView.getContext(), x));
                        obj.put("y", com.dianping.picasso.PicassoUtils
                            .px2dip(recyclerView.getContext(), y));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // The payload is sent from finally, so a JSONException still produces a
                        // call, possibly with fewer keys.
                        callAction(picassoModel, action, obj);
                    }
                }
            };
            carouselView.getInnerView().addOnScrollListener(listener);
            carouselView.scrollListeners.add(listener);
        } else if ("onPageEndDragging".equals(action)) {
            carouselView.setOnPageEndDraggingListener(new CarouselView.OnEndDraggingListener() {
                @Override
                public void onEndDragging(int pageIndex) {
                    if (!carouselView.isUpdating()) {
                        callAction(picassoModel, action,
                            new JSONBuilder().put("pageIndex", pageIndex).toJSONObject());
                    }
                }
            });
            // This action also falls through to the base class, and its result is returned.
            return super.bindAction(carouselView, picassoModel, action);
        } else if ("click".equals(action)) {
            carouselView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (!carouselView.isUpdating()) {
                        callAction(picassoModel, action, new JSONBuilder().toJSONObject());
                    }

                }
            });
            return true;
        } else {
            return super.bindAction(carouselView, picassoModel, action);
        }
        return true;
    }

    @Override
    protected void unbindActions(CarouselView view, ScrollPageViewModel model) {
        view.setOnPageChangedListener(null);
        view.setOnPageEndDraggingListener(null);
        view.setOnClickListener(null);
        if (view != null) {
            // Every recorded scroll listener is removed, and the list is cleared so a later bind
            // starts empty.
            List<RecyclerView.OnScrollListener> list = view.scrollListeners;
            for (RecyclerView.OnScrollListener l : list) {
                view.getInnerView().removeOnScrollListener(l);
            }
            list.clear();
        }
        super.unbindActions(view, model);
    }

    @Override
    public PicassoModel[] getSubModels(ScrollPageViewModel scrollPageViewModel) {
        // The children act as the sub-models and may be null.
        return scrollPageViewModel.children;
    }
}
