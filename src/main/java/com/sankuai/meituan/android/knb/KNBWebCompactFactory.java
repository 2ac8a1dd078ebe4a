package com.sankuai.meituan.android.knb;

import android.app.Activity;

import com.sankuai.meituan.android.knb.preload.PreloadWebViewManager;

/**
 * Makes the web containers: 0 a page of its own (with title bar), 1 a page inside another
 * screen, 3 a preloaded page.
 */
public final class KNBWebCompactFactory {

    private KNBWebCompactFactory() {
    }

    public static KNBWebCompat getKNBCompact(int type) {
        return new KNBWebCompat(type);
    }

    /**
     * A page for the activity: the preloaded one its URL asks for (preload=1|2), else a new one.
     */
    public static KNBWebCompat getKNBCompact(int type, Activity activity) {
        KNBWebCompat preloaded = PreloadWebViewManager.getInstance().obtainPreloadWebViewPage(activity);
        return preloaded != null ? preloaded : new KNBWebCompat(type);
    }
}
