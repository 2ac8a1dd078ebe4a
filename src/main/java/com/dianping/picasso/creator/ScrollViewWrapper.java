/*
 * Shows a scroll node as a CustomizedScrollView whose child frame holds one PicassoGroupView,
 * added at creation. Each update sizes that content group to the bounding box of the children,
 * lets PicassoUtils.reUseViewTree fill it, then applies the layout's content offset if it is new.
 * The scroll and end-of-drag listeners capture the bound model; unbindActions resets both to null.
 */
package com.dianping.picasso.creator;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.widget.FrameLayout;

import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.model.ScrollViewModel;
import com.dianping.picasso.model.params.ScrollViewParams;
import com.dianping.picasso.view.PicassoGroupView;
import com.dianping.picasso.view.scroller.CustomizedScrollView;

/**
 * A group that scrolls both ways over its children; "scroll" reports the offset (dp) and
 * "scrollEnd" the end of a drag.
 */
public class ScrollViewWrapper extends BaseViewWrapper<CustomizedScrollView, ScrollViewModel> {
    private static final DecodingFactory<ScrollViewModel> FACTORY = new DecodingFactory<ScrollViewModel>() {
        @Override
        public ScrollViewModel[] createArray(int size) {
            return new ScrollViewModel[size];
        }

        @Override
        public ScrollViewModel createInstance() {
            return new ScrollViewModel();
        }
    };

    @Override
    public CustomizedScrollView createView(Context context) {
        CustomizedScrollView view = new CustomizedScrollView(context);
        // updateView relies on this group being child 0 of the child frame and casts it back
        // without a check.
        view.getChildFrame().addView(new PicassoGroupView(context));
        return view;
    }

    @Override
    public void updateView(CustomizedScrollView view, PicassoView picassoView, ScrollViewModel model, ScrollViewModel oldModel) {
        PicassoGroupView content = (PicassoGroupView) view.getChildFrame().getChildAt(0);
        // The content size is the farthest right and bottom edge of any decoded child, in param
        // pixels, and children reaching left of or above 0 add no room. For example, children at x
        // 0 width 100 and at x 80 width 50 give a width of 130.
        int width = 0;
        int height = 0;
        for (PicassoModel sub : model.subviews) {
            if (sub != null && !sub.isNull()) {
                width = Math.max(width, sub.getViewParams().x + sub.getViewParams().width);
                height = Math.max(height, sub.getViewParams().y + sub.getViewParams().height);
            }
        }
        // With no decoded children the content is 0 by 0.
        content.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        PicassoUtils.reUseViewTree(model, content, picassoView);
        // the offset a layout gives is applied when it first comes or changes, not on each layout
        ScrollViewParams params = (ScrollViewParams) model.getViewParams();
        ScrollViewParams old = oldModel == null ? null : (ScrollViewParams) oldModel.getViewParams();
        // Compares against the previous model's params, so updates that repeat the same offset do
        // not move the view away from where the user scrolled.
        if (old == null || old.contentOffsetX != params.contentOffsetX || old.contentOffsetY != params.contentOffsetY) {
            view.setContentOffset(params.contentOffsetX, params.contentOffsetY, false);
        }
    }

    @Override
    public PicassoModel[] getSubModels(ScrollViewModel model) {
        return model.subviews;
    }

    @Override
    protected boolean bindAction(CustomizedScrollView view, final ScrollViewModel model, final String action) {
        if ("scroll".equals(action)) {
            view.setScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int x, int y, int oldX, int oldY) {
                    // Offsets arrive in pixels and are converted to dp before being sent as {x,
                    // y}.
                    callAction(model, action, new JSONBuilder().put("x", PicassoUtils.px2dip(v.getContext(), x))
                            .put("y", PicassoUtils.px2dip(v.getContext(), y)).toJSONObject());
                }
            });
            return true;
        }
        if ("scrollEnd".equals(action)) {
            view.setScrollEndListener(new CustomizedScrollView.OnScrollEndListener() {
                @Override
                public void onScrollEnd() {
                    callAction(model, action, null);
                }
            });
            return true;
        }
        return super.bindAction(view, model, action);
    }

    @Override
    protected void unbindActions(CustomizedScrollView view, ScrollViewModel model) {
        super.unbindActions(view, model);
        view.setScrollChangeListener(null);
        view.setScrollEndListener(null);
    }

    @Override
    public DecodingFactory<ScrollViewModel> getDecodingFactory() {
        return FACTORY;
    }
}
