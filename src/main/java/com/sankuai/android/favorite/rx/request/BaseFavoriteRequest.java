package com.sankuai.android.favorite.rx.request;

import android.app.Activity;

/** A favorite call run for a screen; its result is whatever loadData returns. */
public abstract class BaseFavoriteRequest extends FavoriteActivityTask<Object> {

    public BaseFavoriteRequest(Activity activity) {
        super(activity);
    }
}
