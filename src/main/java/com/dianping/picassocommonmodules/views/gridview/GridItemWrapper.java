/*
 * Adapts GridItemModel to a PicassoGroupView: createView makes a plain group view, updateView
 * rebuilds or reuses its child views from the model, and getDecodingFactory hands the framework
 * GridItemModel.DECODER so cells decode with their name hash. Click binding is tried first for
 * each action, and unbinding turns off both click and long-click.
 */
package com.dianping.picassocommonmodules.views.gridview;

import android.content.Context;
import android.support.annotation.Keep;

import com.dianping.jscore.model.DecodingFactory;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.view.PicassoGroupView;

public class GridItemWrapper extends BaseViewWrapper<PicassoGroupView, GridItemModel> {

    @Override
    @Keep
    public PicassoGroupView createView(Context context) {
        return new PicassoGroupView(context);
    }

    @Override
    @Keep
    public void updateView(PicassoGroupView groupView, PicassoView controller, GridItemModel model, GridItemModel oldModel) {
        // The model's subviews are laid onto the existing view tree rather than building a new
        // view each update.
        PicassoUtils.reUseViewTree(model, groupView, controller);
    }

    @Override
    @Keep
    public DecodingFactory<GridItemModel> getDecodingFactory() {
        return GridItemModel.DECODER;
    }

    @Override
    @Keep
    public PicassoModel[] getSubModels(GridItemModel groupModel) {
        return groupModel.subviews;
    }

    @Override
    @Keep
    protected boolean bindAction(PicassoGroupView groupView, GridItemModel model, String action) {
        boolean handled = bindClickAction(groupView, model, action);
        // If bindClickAction claims the action, true is returned at once; otherwise the base class
        // decides, so non-click actions still get the default binding.
        return handled ? handled : super.bindAction(groupView, model, action);
    }

    @Override
    @Keep
    protected void unbindActions(PicassoGroupView view, GridItemModel model) {
        view.setLongClickable(false);
        view.setClickable(false);
    }
}
