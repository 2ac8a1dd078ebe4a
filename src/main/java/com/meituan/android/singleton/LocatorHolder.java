/*
 * Lazily builds one LocateManager whose loaders time each location request and log the result.
 * DefaultLocator supplies a default config when none is given and wraps every load in a
 * TimedLocationLoader. That loader stamps the start in onStartLoading and measures the elapsed
 * time when a location is delivered. It substitutes CustomLocation under the same debug or channel
 * condition as LocationHolder.
 */
package com.meituan.android.singleton;

import android.content.Context;
import android.location.Location;

import com.meituan.android.base.BaseConfig;
import com.meituan.android.common.locate.BaseLocateManager;
import com.meituan.android.common.locate.LocateConfig;
import com.meituan.android.common.locate.LocateManager;
import com.meituan.android.common.locate.LocateService;
import com.meituan.android.common.locate.loader.BaseLoader;
import com.meituan.android.common.locate.loader.ConfigMap;
import com.meituan.android.common.locate.loader.LocationLoader;
import com.meituan.android.common.locate.loader.LoaderOptions;
import com.sankuai.android.spawn.utils.AnalyseUtils;
import com.sankuai.meituan.BuildFlags;
import com.sankuai.meituan.dev.customLocation.CustomLocation;

public class LocatorHolder {
    private static final LazySingleton<LocateManager> locator;

    static class LocatorSingleton extends LazySingleton<LocateManager> {
        @Override
        protected LocateManager create() {
            return buildLocator();
        }

        protected LocateManager buildLocator() {
            return new DefaultLocator(LocateServiceProvider.getLocateService());
        }
    }

    static class DefaultLocator extends BaseLocateManager {
        public DefaultLocator(LocateService locateService) {
            super(locateService);
        }

        @Override
        protected LocationLoader createLoader(Context context, LocateService locateService, BaseLoader baseLoader, LocateConfig locateConfig) {
            // A null config becomes a fresh ConfigMap with only locationTimeout set to "15000"; a
            // config passed in is used unchanged apart from being set on the loader.
            if (locateConfig == null) {
                locateConfig = new ConfigMap();
                locateConfig.put("locationTimeout", "15000");
            }
            baseLoader.setConfig(locateConfig);
            // The loader receives the application context rather than the caller's context.
            return new TimedLocationLoader(context.getApplicationContext(), locateService, baseLoader);
        }
    }

    static class TimedLocationLoader extends LocationLoader {
        /**
         * Stays 0 until onStartLoading runs, so a delivery before any start logs the current epoch
         * time as the elapsed time.
         */
        private long lastStartTime;

        @Override
        public void deliverResult(Object result) {
            deliverLocation((Location) result);
        }

        public TimedLocationLoader(Context context, LocateService locateService, LoaderOptions locationSource) {
            super(context, locateService, locationSource);
        }

        @Override
        protected void onStartLoading() {
            this.lastStartTime = System.currentTimeMillis();
            super.onStartLoading();
        }

        @Override
        public void deliverLocation(Location location) {
            if ((BuildFlags.DEBUG || "meituaninternaltest".equals(BaseConfig.channel)) && CustomLocation.isEnabled()) {
                location = CustomLocation.getLocation();
            }
            AnalyseUtils.loc(location);
            // Elapsed time is now minus the last start; for example, a start at 1000 and delivery
            // at 3500 logs 2500 ms. A non-null fix is logged with that time, and a null one only
            // as a load result.
            if (location != null) {
                LocateLogger.logLocation(location, System.currentTimeMillis() - this.lastStartTime);
            } else {
                LocateLogger.logLoadResult(System.currentTimeMillis() - this.lastStartTime);
            }
            // Super receives the substituted location, so its listeners and the analytics call
            // above see the same value.
            super.deliverLocation(location);
        }
    }

    static {
        locator = new LocatorSingleton();
    }

    public static LocateManager getLocator() {
        return locator.get();
    }
}
