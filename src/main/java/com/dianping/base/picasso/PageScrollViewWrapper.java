/*
 * Binds pageScroll nodes to a LazyViewPager. updateView copies the paging, auto-play and dot
 * settings on every update. The page models are rebuilt only when the pageViews array object or
 * the circular flag changes. For circular scrolling, createPageViews pads the list with a copy of
 * the last page in front and the first page at the end. Page changes are reported to the page as
 * "onPageChanged" with the new index, and the listener is cleared on unbind.
 */
package com.dianping.base.picasso;

import android.content.Context;

import com.dianping.base.picasso.model.PageScrollViewModel;
import com.dianping.base.picasso.model.PageScrollViewParams;
import com.dianping.base.picasso.widget.LazyViewPager;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picasso.model.PicassoModel;

import java.util.ArrayList;
import java.util.List;

public class PageScrollViewWrapper extends BaseViewWrapper<LazyViewPager, PageScrollViewModel> {
    @Override
    public LazyViewPager createView(Context context) {
        return new LazyViewPager(context);
    }

    @Override
    public void updateView(final LazyViewPager view, PicassoView picassoView, PageScrollViewModel model, PageScrollViewModel oldModel) {
        PageScrollViewParams viewParams = (PageScrollViewParams) model.getViewParams();
        view.setGAString(model.gaLabel);
        view.setDirection(model.direction);
        view.setShowPageControl(model.showPageControl);
        view.setAutoPlay(model.autoPlay);
        view.setAutoPlayTimeInteval(model.autoPlayTimeInteval);
        view.setDotNormalDrawable(viewParams.dotImageNormalId);
        view.setDotPressedDrawable(viewParams.dotImageSelectedId);
        // Custom dot placement applies only when the model enables it and supplies layout params.
        if (model.enableSetPCFrame && model.dotLayoutParams != null) {
            view.setDotLayoutParams(model.dotLayoutParams);
        }
        // The arrays are compared by reference, so a new array with the same pages still rebuilds
        // the pager.
        if (oldModel == null || model.pageViews != oldModel.pageViews || model.circularScrollEnable != oldModel.circularScrollEnable) {
            List<PicassoModel> models = createPageViews(model.pageViews, model.circularScrollEnable);
            view.setPagerViews(models, model.circularScrollEnable, picassoView);
        }
    }

    @Override
    public DecodingFactory getDecodingFactory() {
        return PageScrollViewModel.PICASSO_DECODER;
    }

    /**
     * Example: pages [A, B, C] with circular scrolling become [C, A, B, C, A]; a single page, or
     * circular off, is returned unpadded. A null array returns null.
     */
    List<PicassoModel> createPageViews(PicassoModel[] pageViews, boolean circularScrollEnable) {
        if (pageViews == null) {
            return null;
        }
        List<PicassoModel> list = new ArrayList<>();
        boolean needDuplicate = false;
        if (circularScrollEnable && pageViews.length > 1) {
            needDuplicate = true;
        }
        if (needDuplicate) {
            list.add(pageViews[pageViews.length - 1]);
        }
        for (PicassoModel view : pageViews) {
            list.add(view);
        }
        if (needDuplicate) {
            list.add(pageViews[0]);
        }
        return list;
    }

    @Override
    protected boolean bindAction(LazyViewPager view, final PageScrollViewModel picassoModel, final String action) {
        // Each page change sends its index as {pageIndex: n}; other actions fall through to the
        // base class.
        if ("onPageChanged".equals(action)) {
            view.setOnPageChangedListener(new LazyViewPager.OnPageChangedListener() {
                @Override
                public void onChanged(int pageIndex) {
                    PageScrollViewWrapper.this.callAction(picassoModel, action, new JSONBuilder().put("pageIndex", pageIndex).toJSONObject());
                }
            });
            return true;
        } else {
            return super.bindAction(view, picassoModel, action);
        }
    }

    @Override
    protected void unbindActions(LazyViewPager view, PageScrollViewModel model) {
        // The page listener is cleared before the base class removes its own bindings.
        view.setOnPageChangedListener(null);
        super.unbindActions(view, model);
    }
}
