package com.calmeren.mtzp.service.passport;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.meituan.android.singleton.w;
import com.meituan.passport.plugins.h;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class AvatarLoadPlugin extends h {
    @Override
    public void a(String url, final h.a listener) {
        Target target = new Target() {
            @Override
            public void a(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                // Passes the loaded bitmap to the listener unchanged.
                listener.a(bitmap);
            }

            @Override
            public void a(Drawable drawable) {
                // The drawable argument is ignored; the listener only learns that this callback
                // fired.
                listener.g_();
            }

            @Override
            public void b(Drawable drawable) {

            }
        };
        w.a().c(url).a(target);
    }
}
