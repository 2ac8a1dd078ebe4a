package com.squareup.picasso;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A Picasso transformation that draws the source into a new bitmap: transformBitmap makes the result,
 * getKey names it for the cache key, createBitmap gives the bitmap to draw into. The source is
 * recycled once a different result exists.
 */
public abstract class BitmapTransformation implements Transformation {
    protected final Context context;

    public BitmapTransformation(Context context) {
        this.context = context.getApplicationContext();
    }

    public abstract Bitmap transformBitmap(Bitmap source);

    public abstract String getKey();

    protected Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    @Override
    public final Bitmap transform(Bitmap source) {
        Bitmap result = transformBitmap(source);
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public final String key() {
        return getKey();
    }
}
