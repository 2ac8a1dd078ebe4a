/*
 * Binds group nodes to PicassoGroupView. Its shared decoder lets the archive reader build
 * GroupModel instances for this wrapper's type, and each update passes the whole group, its view
 * and the host to PicassoUtils.reUseViewTree for the children.
 */
package com.dianping.picasso.creator;

import android.content.Context;

import com.dianping.jscore.model.DecodingFactory;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.model.GroupModel;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.view.PicassoGroupView;

public class GroupViewWrapper extends BaseViewWrapper<PicassoGroupView, GroupModel> {
    /**
     * Holds no state and is shared by every instance. PicassoModel.PICASSO_DECODER asks it for a
     * fresh GroupModel when the node about to be decoded has this wrapper's type.
     */
    private static final DecodingFactory<GroupModel> FACTORY = new DecodingFactory<GroupModel>() {
        @Override
        public GroupModel[] createArray(int size) {
            return new GroupModel[size];
        }

        @Override
        public GroupModel createInstance() {
            return new GroupModel();
        }
    };

    @Override
    public PicassoGroupView createView(Context context) {
        return new PicassoGroupView(context);
    }

    @Override
    public void updateView(PicassoGroupView view, PicassoView picassoView, GroupModel model, GroupModel oldModel) {
        PicassoUtils.reUseViewTree(model, view, picassoView);
    }

    @Override
    public PicassoModel[] getSubModels(GroupModel model) {
        return model.subviews;
    }

    @Override
    public DecodingFactory<GroupModel> getDecodingFactory() {
        return FACTORY;
    }
}
