/*
 * Binds a node with no content of its own to a bare View; decoding builds a plain PicassoModel,
 * and updateView has nothing to set.
 */
package com.dianping.picasso.creator;

import android.content.Context;
import android.view.View;

import com.dianping.jscore.model.DecodingFactory;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.model.PicassoModel;

/**
 * A plain node: only its frame, colours and actions.
 */
public class ViewWrapper extends BaseViewWrapper<View, PicassoModel> {
    private static final DecodingFactory<PicassoModel> FACTORY = new DecodingFactory<PicassoModel>() {
        @Override
        public PicassoModel[] createArray(int size) {
            return new PicassoModel[size];
        }

        @Override
        public PicassoModel createInstance() {
            return new PicassoModel();
        }
    };

    @Override
    public View createView(Context context) {
        return new View(context);
    }

    @Override
    public void updateView(View view, PicassoView picassoView, PicassoModel model, PicassoModel oldModel) {
    }

    @Override
    public DecodingFactory<PicassoModel> getDecodingFactory() {
        return FACTORY;
    }
}
