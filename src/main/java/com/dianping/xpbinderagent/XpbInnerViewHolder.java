package com.dianping.xpbinderagent;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * A view whose animatable content is an inner view (bindings that ask for the inner view get it).
 */
public interface XpbInnerViewHolder {
    WeakReference<View> getXpbInnerView();
}
