/*
 * Builds and updates one waterfall cell as a PicassoGroupView. Updates reuse the existing view
 * tree rather than rebuilding it; children come from model.subviews and models are decoded with
 * WaterfallItemModel.FACTORY. A click binding is tried before the base handling.
 */
package com.dianping.picassocommonmodules.views;

import android.content.Context;
import android.support.annotation.Keep;

import com.dianping.jscore.model.DecodingFactory;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.view.PicassoGroupView;
import com.dianping.picassocommonmodules.widget.WaterfallItemModel;

public class WaterfallItemViewWrapper extends BaseViewWrapper<PicassoGroupView, WaterfallItemModel> {
    @Override
    @Keep
    public PicassoGroupView createView(Context ctx) {
        return new PicassoGroupView(ctx);
    }

    @Override
    @Keep
    public void updateView(PicassoGroupView view, PicassoView container, WaterfallItemModel model, WaterfallItemModel previousModel) {
        // Hands the new model to PicassoUtils.reUseViewTree so that the existing child views are
        // updated for it.
        PicassoUtils.reUseViewTree(model, view, container);
    }

    @Override
    @Keep
    public DecodingFactory<WaterfallItemModel> getDecodingFactory() {
        return WaterfallItemModel.FACTORY;
    }

    @Override
    @Keep
    public PicassoModel[] getSubModels(WaterfallItemModel model) {
        return model.subviews;
    }

    @Override
    @Keep
    protected boolean bindAction(PicassoGroupView view, WaterfallItemModel model, String action) {
        // The base binding runs only when bindClickAction does not accept the action.
        return this.bindClickAction(view, model, action) ? true : super.bindAction(view, model, action);
    }

    @Override
    @Keep
    protected void unbindActions(PicassoGroupView view, WaterfallItemModel model) {
        // Unbinding clears both the long-click and the click flags on the cell view.
        view.setLongClickable(false);
        view.setClickable(false);
    }
}
