package com.dianping.titans.js.jshandler;

import android.graphics.Bitmap;

/**
 * Screen captures of a page: a host hands the captured bitmap (null if it failed) to the
 * listener.
 */
public final class CaptureJsHandler {

    public interface BitmapCallbackListener {
        void onBitmapCallback(Bitmap bitmap);
    }

    private CaptureJsHandler() {
    }
}
