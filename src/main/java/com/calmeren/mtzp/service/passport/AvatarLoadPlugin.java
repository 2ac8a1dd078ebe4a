/*
 * Loads an avatar for the passport login hook by handing the URL to the shared Picasso instance
 * and routing the outcome to the caller's callback. A loaded bitmap goes to showAvatar and a
 * failure goes to showDefaultAvatar.
 */
package com.calmeren.mtzp.service.passport;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.meituan.android.singleton.PicassoProvider;
import com.meituan.passport.plugins.ImageDownloadHook;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class AvatarLoadPlugin extends ImageDownloadHook {
    @Override
    public void download(String url, final ImageDownloadHook.Callback listener) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                listener.showAvatar(bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable drawable) {
                listener.showDefaultAvatar();
            }

            // No placeholder is passed on while loading, so the callback hears nothing until the
            // load succeeds or fails.
            @Override
            public void onPrepareLoad(Drawable drawable) {

            }
        };
        PicassoProvider.getPicasso().load(url).into(target);
    }
}
