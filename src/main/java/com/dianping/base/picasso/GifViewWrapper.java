/*
 * Creates a GIF view for the Picasso page framework and refreshes it from a decoded model.
 * createView registers an Activity host with GifImageViewManager before returning the view.
 * updateView copies loop count, scale type, priority and group onto the view. It then either shows
 * a drawable supplied by the model or sets up placeholders and loads the still and animated URLs,
 * using the previous model to skip work that has not changed. bindAction handles clicks and an
 * "imageLoaded" action that reports the download result, and unbindActions clears both.
 */
package com.dianping.base.picasso;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.dianping.base.picasso.model.GifViewModel;
import com.dianping.base.picasso.widget.GifImageView;
import com.dianping.imagemanager.DecodeOption;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picasso.model.params.ImageViewParams;
import com.dianping.picasso.view.PicassoImageView;
import com.dianping.util.ColorUtils;

public class GifViewWrapper extends BaseViewWrapper<GifImageView, GifViewModel> {

    @Override
    public GifImageView createView(Context context) {
        // Only an Activity context is registered; any other context still gets a view, but without
        // registration.
        if (context instanceof Activity) {
            // the page's gifs play by priority once its views are laid out or scrolled
            GifImageViewManager.getInstance().register((Activity) context);
        }
        return new GifImageView(context);
    }

    @Override
    public void updateView(GifImageView view, final PicassoView picassoView,
            GifViewModel model, final GifViewModel oldModel) {
        final ImageViewParams viewParams = model.getViewParams();
        // oldModel is null on the first bind, so oldViewParams is null too and every later
        // comparison treats the view as new.
        final ImageViewParams oldViewParams = oldModel == null ? null : oldModel.getViewParams();
        view.setAnimatedImageLooping(model.gifLoopCount);
        view.setScaleType(viewParams.imageScaleType);
        view.setGifPriority(model.gifPriority);
        view.setGifIvGroup(model.gifGroup);
        if (viewParams.imageDrawable != null) {
            // This is a reference comparison: setting the same drawable object again is skipped,
            // while an equal but distinct object is still set.
            if (oldViewParams == null || viewParams.imageDrawable != oldViewParams.imageDrawable) {
                view.setImageDrawable(viewParams.imageDrawable);
            }
        } else {
            // A valid placeholderColor takes precedence over needPlaceholder, and one
            // ColorDrawable fills all three placeholder slots and the background.
            if (ColorUtils.isValidColor(model.placeholderColor)) {
                int argb = Color.parseColor(model.placeholderColor);
                ColorDrawable colorDrawable = new ColorDrawable(argb);
                view.setPlaceholders(colorDrawable, colorDrawable, colorDrawable);
                view.setPlaceholderBackgroundColor(argb);
            } else {
                if (model.needPlaceholder) {
                    view.setPlaceholders(null, viewParams.placeholderLoadingDrawable, viewParams.placeholderErrorDrawable);
                    view.setPlaceholderBackgroundColor(Color.TRANSPARENT);
                } else {
                    view.setPlaceholders(ImageViewParams.DEFAULT_TRANSPARENT, ImageViewParams.DEFAULT_TRANSPARENT,
                            ImageViewParams.DEFAULT_TRANSPARENT);
                    view.setPlaceholderBackgroundColor(Color.TRANSPARENT);
                }
            }
            view.setImageScale(model.imageScale);
            view.setEdgeInset(viewParams.edgeInsetRect);
            // A full load runs when there is no old model, when either old URL is null, or when
            // either URL changed; for example, "a"/"b" followed by "a"/"c" reloads because the GIF
            // URL differs.
            if (oldModel == null || oldModel.imageUrl == null || oldModel.gifUrl == null || !oldModel.imageUrl.equals(model.imageUrl) || !oldModel.gifUrl.equals(model.gifUrl)) {
                view.setGifImage(model.imageUrl, model.gifUrl);
            } else if (isNeedResize(viewParams, oldViewParams)) {
                // same image with a new size: reload it bypassing the memory cache
                view.setImageSize(model.getViewParams().width, model.getViewParams().height);
                // The new size and request option are set before setGifImage so that the repeated
                // load uses them.
                view.setRequestOption(DecodeOption.DISABLE_MEMORY_CACHE);
                view.setGifImage(model.imageUrl, model.gifUrl);
                view.forceRetry();
            }
        }

        view.setFadeInDisplayEnabled(model.fadeEffect);

        // The monitor info is attached only when the view has a host, and it is labelled with the
        // host's alias.
        if (picassoView.getVCHost() != null) {
            view.setPicMonitorInfo("picasso", picassoView.getVCHost().alias);
        }
    }

    /**
     * Returns true if either dimension differs; for example, 100x50 to 100x60 gives true.
     * oldViewParams must be non-null.
     */
    private boolean isNeedResize(ImageViewParams viewParams, ImageViewParams oldViewParams) {
        return viewParams.width != oldViewParams.width || viewParams.height != oldViewParams.height;
    }

    @Override
    public DecodingFactory<GifViewModel> getDecodingFactory() {
        return GifViewModel.PICASSO_DECODER;
    }

    @Override
    protected boolean bindAction(GifImageView view, final GifViewModel picassoModel, final String action) {
        // Click actions are tried first, then "imageLoaded"; any other action falls through to the
        // base class. Handled actions return true.
        if (bindClickAction(view, picassoModel, action)) {
            return true;
        } else if ("imageLoaded".equals(action)) {
            view.setImageDownloadListener(new PicassoImageView.ImageDownloadListener() {
                @Override
                public void onDownloadSuccess(int width, int height) {
                    // On success, the payload carries the width and height passed to the download
                    // callback.
                    callAction(picassoModel, action,
                            new JSONBuilder().put("success", true).put("width", width)
                                    .put("height", height).toJSONObject());
                }

                @Override
                public void onDownloadFail() {
                    callAction(picassoModel, action,
                            new JSONBuilder().put("success", false).toJSONObject());
                }
            });
        } else {
            return super.bindAction(view, picassoModel, action);
        }
        return true;
    }

    /**
     * The click flags and the image download listener are reset here.
     */
    @Override
    protected void unbindActions(GifImageView view, GifViewModel model) {
        view.setImageDownloadListener(null);
        view.setLongClickable(false);
        view.setClickable(false);
    }
}
