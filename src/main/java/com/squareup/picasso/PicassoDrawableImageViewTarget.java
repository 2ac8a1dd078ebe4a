package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * A Picasso target that shows the load in an ImageView: onDrawablePrepareLoad the placeholder while
 * loading, onDrawableLoaded the loaded image, onDrawableFailed the error drawable.
 * Subclasses override what they show differently.
 */
public class PicassoDrawableImageViewTarget implements Target {
    protected final ImageView view;

    public PicassoDrawableImageViewTarget(ImageView view) {
        this.view = view;
    }

    public void onDrawableLoaded(Drawable drawable, Picasso.LoadedFrom loadedFrom) {
        view.setImageDrawable(drawable);
    }

    public void onDrawableFailed(Exception e, Drawable errorDrawable) {
        view.setImageDrawable(errorDrawable);
    }

    public void onDrawablePrepareLoad(Drawable placeholder) {
        view.setImageDrawable(placeholder);
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        onDrawableLoaded(new BitmapDrawable(view.getResources(), bitmap), from);
    }

    @Override
    public final void onBitmapFailed(Drawable errorDrawable) {
        onDrawableFailed(new Exception("image load failed"), errorDrawable);
    }

    @Override
    public final void onPrepareLoad(Drawable placeholder) {
        onDrawablePrepareLoad(placeholder);
    }
}
