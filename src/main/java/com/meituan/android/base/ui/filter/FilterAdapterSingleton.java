/*
 * Keeps one lazily created FilterAdapter per screen kind, chosen by key. Every caller asking for
 * the same key gets the same adapter and therefore shares its QueryFilter. A null key uses a
 * separate default slot, and an unlisted key throws.
 */
package com.meituan.android.base.ui.filter;

import android.content.Context;

public class FilterAdapterSingleton {

    public static final String DEAL = "deal";
    public static final String AROUND_DEAL = "around_deal";
    public static final String AROUND_POI = "around_poi";

    /**
     * Four independent slots; the default slot is separate from DEAL.
     */
    private static final FilterAdapterProvider defaultProvider = new FilterAdapterProvider();
    private static final FilterAdapterProvider dealProvider = new FilterAdapterProvider();
    private static final FilterAdapterProvider aroundDealProvider = new FilterAdapterProvider();
    private static final FilterAdapterProvider aroundPoiProvider = new FilterAdapterProvider();

    public static FilterAdapter getInstance(Context context) {
        return defaultProvider.get(context);
    }

    /**
     * Keys are compared exactly, so any string other than the three constants throws
     * IllegalArgumentException.
     */
    public static FilterAdapter getInstance(String key, Context context) {
        if (key == null) {
            return getInstance(context);
        } else if (key.equals(DEAL)) {
            return dealProvider.get(context);
        } else if (key.equals(AROUND_DEAL)) {
            return aroundDealProvider.get(context);
        } else if (key.equals(AROUND_POI)) {
            return aroundPoiProvider.get(context);
        } else {
            throw new IllegalArgumentException("key:" + key + "not supported");
        }
    }

    private static class FilterAdapterProvider {
        private volatile FilterAdapter instance;

        /**
         * Double-checked locking: the volatile field lets the first, unsynchronized read see a
         * fully built adapter, and the second check inside the lock stops two threads from each
         * creating one. The application context is stored instead of the caller's, so the
         * long-lived adapter holds no activity. A null context is passed through as null.
         */
        private FilterAdapter get(Context context) {
            if (instance == null) {
                synchronized (this) {
                    if (instance == null) {
                        context = context != null ? context.getApplicationContext() : null;
                        instance = new FilterAdapter(context);
                    }
                }
            }
            return instance;
        }

    }


}
