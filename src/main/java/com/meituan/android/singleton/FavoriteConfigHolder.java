/*
 * Lazily supplies the favorites TimeSource, implemented by a CityLocator wrapped around the shared
 * CityManager. Its first call therefore also builds the CityManager, which needs ContextHolder's
 * context to be set.
 */
package com.meituan.android.singleton;

import com.sankuai.android.favorite.rx.config.TimeSource;
import com.sankuai.meituan.city.CityLocator;

public class FavoriteConfigHolder {
    private static final LazySingleton<TimeSource> instance;

    static {
        instance = new LazySingleton<TimeSource>() {
            @Override
            protected TimeSource create() {
                return buildFavoriteConfig();
            }

            protected TimeSource buildFavoriteConfig() {
                return new CityLocator(CityHolder.getCity());
            }
        };
    }

    public static TimeSource getFavoriteConfig() {
        return instance.get();
    }
}
