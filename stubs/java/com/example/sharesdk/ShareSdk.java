package com.example.sharesdk;

import android.content.Context;

/**
 * Stand-in for the share SDKs (chat and social apps), which can't be had here: nothing is
 * shared.
 */
public class ShareSdk {

    public interface Callback {
        void onShareResult(boolean shared, String message);
    }

    public static void share(Context context, String title, String text, String url, String image, Callback callback) {
        callback.onShareResult(false, "not shared: no share service");
    }
}
