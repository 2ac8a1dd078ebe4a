/*
 * Stacks two PicassoImageView children in a FrameLayout: an animated image underneath and a static
 * image on top. A load listener on the animated child hides the static one once the animation
 * loads and shows it again on start or failure. setGifImage loads both children and registers this
 * view with GifImageViewManager when the animated URL is non-empty, or unregisters it otherwise.
 * startGif and stopGif control playback. The stored priority and group are only exposed through
 * getters. Most setters forward to both children, but a few touch only the static child.
 */
package com.dianping.base.picasso.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dianping.base.picasso.GifImageViewManager;
import com.dianping.codelog.CodeLogger;
import com.dianping.imagemanager.DecodeOption;
import com.dianping.imagemanager.utils.OnLoadChangeListener;
import com.dianping.picasso.view.PicassoImageView;

public class GifImageView extends FrameLayout {

    public static final String TAG = "GifImageView";

    /**
     * Child for the animated image. It is added first, so it is drawn beneath imageView.
     */
    PicassoImageView gifImageView;

    /**
     * Child for the static image. It is added last, so it covers gifImageView whenever it is
     * visible.
     */
    PicassoImageView imageView;

    private double gifPriority;

    private String gifIvGroup;

    private String gifUrl;

    public GifImageView(Context context) {
        this(context, null);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, and the children exist only after init runs.
     */
    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);

    }

    private void init(Context context) {
        // Both children share this one match-parent params object, and setLayoutParams later
        // copies the outer size into it.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        imageView = new PicassoImageView(context);
        gifImageView = new PicassoImageView(context);
        // Fade-in is turned off only on the animated child. The public setFadeInDisplayEnabled
        // later changes the static child alone.
        gifImageView.setFadeInDisplayEnabled(false);
        // Add order sets drawing order: the later child is drawn on top, so imageView covers
        // gifImageView.
        addView(gifImageView, layoutParams);
        addView(imageView, layoutParams);
        // the static image stays visible until the gif has loaded
        gifImageView.setOnLoadChangeListener(new OnLoadChangeListener() {
            @Override
            public void onImageLoadStart() {
                imageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onImageLoadSuccess(Bitmap bitmap) {
                CodeLogger.log(GifImageView.class, "load gif success : " + gifImageView.getURL());
                // Hiding the static child reveals the animated child beneath it.
                imageView.setVisibility(View.GONE);
            }

            @Override
            public void onImageLoadFailed() {
                CodeLogger.log(GifImageView.class, "load gif failed : " + gifImageView.getURL());
                // On failure the static child shows again, so the static image remains as the
                // fallback.
                imageView.setVisibility(View.VISIBLE);
            }
        });


    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Copies the outer width and height to both children, so an explicit pixel size set on
        // this view also applies to each image.
        setViewParams(imageView, params);
        setViewParams(gifImageView, params);
    }

    /**
     * Only width and height are copied, and only when the child holds FrameLayout params;
     * otherwise the child keeps its own size.
     */
    private void setViewParams(View view, ViewGroup.LayoutParams params) {
        ViewGroup.LayoutParams viewLayout = view.getLayoutParams();
        if (viewLayout instanceof FrameLayout.LayoutParams) {
            viewLayout.width = params.width;
            viewLayout.height = params.height;
            view.setLayoutParams(viewLayout);
        }
    }

    public void startGif() {
        // The isImageAnimating check makes repeated calls no-ops. The loop count is set to -1
        // before each start.
        if (!gifImageView.isImageAnimating()) {
            gifImageView.setAnimatedImageLooping(-1);
            gifImageView.startImageAnimation();
            Log.d(TAG, "gifIv has been started: ");
        } else {
            Log.d(TAG, "gifIv has already been started: ");
        }

    }

    public void stopGif() {
        // Stopping sets the loop count back to 0, the same value setGifImage sets, and it only
        // acts while an animation is running.
        if (gifImageView.isImageAnimating()) {
            gifImageView.setAnimatedImageLooping(0);
            gifImageView.stopImageAnimation();
            Log.d(TAG, "gifIv has been stoped: ");
        } else {
            Log.d(TAG, "gifIv has already been stoped: ");
        }
    }

    public void setGifImage(String url, String gifUrl) {
        // Before the new animated image loads, the static child is made visible again so it covers
        // the animated child until the listener reports success.
        imageView.setImage(url);
        gifImageView.setAnimatedImageLooping(0);
        gifImageView.setImage(gifUrl);
        imageView.setVisibility(View.VISIBLE);
        this.gifUrl = gifUrl;
        // TextUtils.isEmpty treats null as empty, so setGifImage(url, null) or setGifImage(url,
        // "") removes this view from the manager.
        if (!TextUtils.isEmpty(gifUrl)) {
            GifImageViewManager.getInstance().addGifIv(this);
        } else {
            GifImageViewManager.getInstance().removeGifIv(this);
        }
    }

    /**
     * Forwards only to the static child, and the animated child's loop count is left alone.
     */
    public void setAnimatedImageLooping(int loopCount) {
      imageView.setAnimatedImageLooping(loopCount);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
        gifImageView.setScaleType(scaleType);
    }

    /**
     * Makes the static child visible and sets the drawable on it, so it covers whatever the
     * animated child shows.
     */
    public void setImageDrawable(Drawable drawable) {
        imageView.setVisibility(VISIBLE);
        imageView.setImageDrawable(drawable);
    }


    /**
     * Both overloads return this so calls can be chained, and they apply the same placeholders to
     * both children.
     */
    public GifImageView setPlaceholders(int loadingResId, int failedResId, int emptyResId) {
          imageView.setPlaceholders(loadingResId, failedResId, emptyResId);
          gifImageView.setPlaceholders(loadingResId, failedResId, emptyResId);
          return this;
    }

    public GifImageView setPlaceholders(Drawable loadingResDrawable, Drawable failedDrawable, Drawable emptyDrawable) {
         imageView.setPlaceholders(loadingResDrawable, failedDrawable, emptyDrawable);
         gifImageView.setPlaceholders(loadingResDrawable, failedDrawable, emptyDrawable);
         return this;
    }

    public void setImageScale(float scale) {
        imageView.setImageScale(scale);
        gifImageView.setImageScale(scale);
    }

    public void setEdgeInset(Rect edgeInset) {
       imageView.setEdgeInset(edgeInset);
       gifImageView.setEdgeInset(edgeInset);
    }

    public void setPlaceholderBackgroundColor(int colorResId) {
      imageView.setPlaceholderBackgroundColor(colorResId);
      gifImageView.setPlaceholderBackgroundColor(colorResId);
    }

    public void setImageSize(int targetWidth, int targetHeight) {
        imageView.setImageSize(targetWidth, targetHeight);
        gifImageView.setImageSize(targetWidth, targetHeight);
    }

    public void setRequestOption(DecodeOption decodeOption) {
        imageView.setRequestOption(decodeOption);
        gifImageView.setRequestOption(decodeOption);
    }

    public void forceRetry() {
       imageView.forceRetry();
       gifImageView.forceRetry();
    }

    /**
     * Affects only the static child, because init has already turned fade-in off on the animated
     * one.
     */
    public void setFadeInDisplayEnabled(boolean fadeInDisplayEnabled) {
        imageView.setFadeInDisplayEnabled(fadeInDisplayEnabled);
    }

    /**
     * The listener is attached only to the static child's downloads.
     */
    public void setImageDownloadListener(PicassoImageView.ImageDownloadListener imageDownloadListener) {
        imageView.setImageDownloadListener(imageDownloadListener);
    }

    public void setPicMonitorInfo(String dpid, String successSize) {
        imageView.setPicMonitorInfo(dpid, successSize);
        gifImageView.setPicMonitorInfo(dpid, successSize);
    }


    /**
     * Priority and group are plain stored values, and nothing in this class reads them.
     */
    public double getGifPriority() {
        return gifPriority;
    }

    public void setGifPriority(double gifPriority) {
        this.gifPriority = gifPriority;
    }

    public String getGifIvGroup() {
        return gifIvGroup;
    }

    public void setGifIvGroup(String gifGroup) {
        this.gifIvGroup = gifGroup;
    }

    /**
     * Returns the animated URL from the last setGifImage call, which is null before the first
     * call.
     */
    public String getGifUrl() {
        return gifUrl;
    }
}
