package com.sankuai.meituan.review.image.common;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Cache;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Loads local images into views, fitted to the view, through a Picasso that keeps its bitmaps in
 * the given cache (one cache per screen, cleared when the screen goes).
 */
public class ImageLoader extends ImageRequest {

    public ImageLoader(Context context, Cache cache) {
        super(new Picasso.Builder(context.getApplicationContext()).memoryCache(cache).build(), 0);
    }

    public void setDefaultImage(int resId) {
        defaultImage = resId;
    }

    /**
     * Shows the image at uri in view, turned by rotation degrees; the placeholder (or the
     * request's default image) shows meanwhile, on failure and for a null uri.
     */
    public static void loadImage(ImageRequest request, Uri uri, ImageView view, int placeholder, int rotation,
            Callback callback) {
        int holder = placeholder != 0 ? placeholder : request.defaultImage;
        if (uri == null) {
            request.picasso.cancelRequest(view);
            if (holder != 0) {
                view.setImageResource(holder);
            }
            return;
        }
        RequestCreator creator = request.picasso.load(uri);
        if (holder != 0) {
            creator.placeholder(holder).error(holder);
        }
        if (request.size > 0) {
            creator.resize(request.size, request.size);
        } else {
            creator.fit();
        }
        creator.centerCrop().rotate(rotation).into(view, callback);
    }
}
