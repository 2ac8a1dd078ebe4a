package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * A Picasso target that shows the load in an ImageView: a(Drawable) the placeholder while
 * loading, a(Drawable, LoadedFrom) the loaded image, a(Exception, Drawable) the error drawable.
 * Subclasses override what they show differently.
 */
public class PicassoDrawableImageViewTarget implements Target {
    protected final ImageView view;

    public PicassoDrawableImageViewTarget(ImageView view) {
        this.view = view;
    }

    public void a(Drawable drawable, Picasso.LoadedFrom loadedFrom) {
        view.setImageDrawable(drawable);
    }

    public void a(Exception e, Drawable errorDrawable) {
        view.setImageDrawable(errorDrawable);
    }

    public void a(Drawable placeholder) {
        view.setImageDrawable(placeholder);
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        a(new BitmapDrawable(view.getResources(), bitmap), from);
    }

    @Override
    public final void onBitmapFailed(Drawable errorDrawable) {
        a(new Exception("image load failed"), errorDrawable);
    }

    @Override
    public final void onPrepareLoad(Drawable placeholder) {
        a(placeholder);
    }
}
