/*
 * Returns Picasso's shared instance bound to the context held by ContextHolder.
 */
package com.meituan.android.singleton;

import com.squareup.picasso.Picasso;

public class PicassoProvider {

    public static Picasso getPicasso() {
        return Picasso.with(ContextHolder.getContext());
    }

}
