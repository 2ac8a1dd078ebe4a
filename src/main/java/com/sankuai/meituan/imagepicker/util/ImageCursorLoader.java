package com.sankuai.meituan.imagepicker.util;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

public class ImageCursorLoader extends CursorLoader {

    public ImageCursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Overrides onStopLoading with an empty body, so none of its work runs.
     */
    @Override
    protected void onStopLoading() {
    }
}
