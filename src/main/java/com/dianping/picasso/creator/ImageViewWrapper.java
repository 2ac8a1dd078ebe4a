/*
 * Binds image nodes to PicassoImageView, copying the pixel params built by ImageModel.switchModel
 * onto the view and loading the URL only when it changes.
 */
package com.dianping.picasso.creator;

import android.content.Context;

import com.dianping.jscore.model.DecodingFactory;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.model.ImageModel;
import com.dianping.picasso.model.params.ImageViewParams;
import com.dianping.picasso.view.PicassoImageView;

public class ImageViewWrapper extends BaseViewWrapper<PicassoImageView, ImageModel> {
    private static final DecodingFactory<ImageModel> FACTORY = new DecodingFactory<ImageModel>() {
        @Override
        public ImageModel[] createArray(int size) {
            return new ImageModel[size];
        }

        @Override
        public ImageModel createInstance() {
            return new ImageModel();
        }
    };

    @Override
    public PicassoImageView createView(Context context) {
        return new PicassoImageView(context);
    }

    @Override
    public void updateView(PicassoImageView view, PicassoView picassoView, ImageModel model, ImageModel oldModel) {
        // Params come from the last decode. The scale type is set first so it also applies when a
        // ready drawable is shown.
        ImageViewParams params = model.getViewParams();
        view.setScaleType(params.imageScaleType);
        // A ready drawable wins: placeholders, corners, size and URL loading are all skipped for
        // it.
        if (params.imageDrawable != null) {
            view.setImageDrawable(params.imageDrawable);
            return;
        }
        view.setPlaceholders(params.placeholderLoadingDrawable, params.placeholderLoadingDrawable, params.placeholderErrorDrawable);
        view.setCornerRadius(params.cornerRadius);
        view.setImageSize(params.width, params.height);
        // Reloads on first bind, on a null URL, or when the URL differs from the previous model's.
        // For example, an old "a.png" and a new "a.png" leave the current image in place.
        if (oldModel == null || model.imageUrl == null || !model.imageUrl.equals(oldModel.imageUrl)) {
            view.setImage(model.imageUrl);
        }
    }

    @Override
    public DecodingFactory<ImageModel> getDecodingFactory() {
        return FACTORY;
    }
}
