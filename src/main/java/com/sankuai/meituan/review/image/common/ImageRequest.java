package com.sankuai.meituan.review.image.common;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * How a thumbnail is loaded: by which Picasso, at what square size (0 = the view's own size) and
 * with which default image.
 */
public class ImageRequest {
    final Picasso picasso;
    final int size;
    int defaultImage;

    public ImageRequest(Context context, int size) {
        this(Picasso.with(context.getApplicationContext()), size);
    }

    ImageRequest(Picasso picasso, int size) {
        this.picasso = picasso;
        this.size = size;
    }
}
