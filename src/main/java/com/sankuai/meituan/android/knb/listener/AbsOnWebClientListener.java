package com.sankuai.meituan.android.knb.listener;

/**
 * Hears the page loads of a web container; override what is needed.
 */
public abstract class AbsOnWebClientListener {

    public void onPageFinished(String url) {
    }

    /**
     * True if the listener took the link, so the page doesn't follow it.
     */
    public boolean shouldOverrideUrlLoading(String url) {
        return false;
    }
}
