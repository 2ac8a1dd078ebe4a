/*
 * Wraps the requested strategy in a StrategyLoader, applies the config to it, and builds a
 * LocationLoader on the manager's single LocateService; createLoader is the step a subclass can
 * override.
 */
package com.meituan.android.common.locate;

import android.content.Context;
import android.location.Location;
import android.support.v4.content.Loader;

import com.meituan.android.common.locate.loader.BaseLoader;
import com.meituan.android.common.locate.loader.LocationLoader;
import com.meituan.android.common.locate.loader.StrategyLoader;

/**
 * Builds each loader on one LocateService; subclasses may change how the loader is made.
 */
public class BaseLocateManager implements LocateManager {
    private final LocateService locateService;

    public BaseLocateManager(LocateService locateService) {
        this.locateService = locateService;
    }

    @Override
    public Loader<Location> getLoader(Context context, LoadStrategy strategy, LocateConfig config) {
        return createLoader(context, locateService, new StrategyLoader(strategy), config);
    }

    protected LocationLoader createLoader(Context context, LocateService locateService, BaseLoader baseLoader,
                                          LocateConfig locateConfig) {
        baseLoader.setConfig(locateConfig);
        // Passing the application context keeps the loader from holding the caller's Activity
        // alive.
        return new LocationLoader(context.getApplicationContext(), locateService, baseLoader);
    }
}
