/*
 * Displays one image in a ZoomImageView that starts with centered scaling. On each update, the
 * view takes the scale type and corner radius from the model. It then shows a drawable supplied by
 * the model, loads the model's URL, or clears the image, in that order of precedence.
 */
package com.dianping.base.picasso;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dianping.base.picasso.model.GravityImageViewModel;
import com.dianping.imagemanager.ZoomImageView;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picasso.model.ImageModel;
import com.dianping.picasso.model.params.ImageViewParams;

public class GravityImageViewWrapper extends BaseViewWrapper<ZoomImageView, ImageModel> {
    @Override
    public ZoomImageView createView(Context context) {
        ZoomImageView view = new ZoomImageView(context);
        view.setInitialScaleType(ImageView.ScaleType.CENTER);
        return view;
    }

    @Override
    public void updateView(ZoomImageView view, PicassoView picassoView, ImageModel model, ImageModel oldModel) {
        view.setAdvancedMode(21);
        ImageViewParams viewParams = model.getViewParams();
        ImageViewParams oldViewParams = null;
        if (oldModel != null) {
            oldViewParams = oldModel.getViewParams();
        }
        view.setScaleType(viewParams.imageScaleType);
        view.setCornerRadius(model.cornerRadius);
        if (viewParams.imageDrawable != null) {
            // A reference comparison skips re-setting the same drawable object.
            if (oldViewParams == null || viewParams.imageDrawable != oldViewParams.imageDrawable) {
                view.setImageDrawable(viewParams.imageDrawable);
            }
        } else if (!TextUtils.isEmpty(model.imageUrl)) {
            // Placeholders are reset on every update with a URL, even when no reload follows.
            view.setPlaceholders(null, viewParams.placeholderLoadingDrawable, viewParams.placeholderErrorDrawable);
            // The URL is loaded only on the first bind or when it differs from the previous one.
            if (oldModel == null || !model.imageUrl.equals(oldModel.imageUrl)) {
                view.loadImage(model.imageUrl);
            }
        } else {
            // With no drawable and a null or empty URL, the view is cleared.
            view.setImageDrawable(null);
        }
    }

    @Override
    public DecodingFactory getDecodingFactory() {
        return GravityImageViewModel.PICASSO_DECODER;
    }
}
