package com.meituan.android.common.locate;

import android.content.Context;
import android.location.Location;
import android.support.v4.content.Loader;

/**
 * Hands out location loaders: each loader runs one request with a strategy and a config.
 */
public interface LocateManager {

    /**
     * normal, refresh and useCache deliver one result (useCache may answer from the last fix);
     * instant and accurate keep delivering until stopped, accurate with GPS fixes only.
     */
    enum LoadStrategy {
        normal, refresh, useCache, instant, accurate
    }

    interface Listener {
    }

    Loader<Location> getLoader(Context context, LoadStrategy strategy, LocateConfig config);
}
