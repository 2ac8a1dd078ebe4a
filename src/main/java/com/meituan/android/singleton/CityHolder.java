/*
 * Lazily builds one CityManager from the context in ContextHolder, so setContext has to run before
 * the first getCity. The context is passed only once, and later setContext calls do not reach the
 * manager.
 */
package com.meituan.android.singleton;

import com.sankuai.meituan.city.CityManager;

public class CityHolder {
    private static final LazySingleton<CityManager> instance;

    static {
        instance = new LazySingleton<CityManager>() {
            @Override
            protected CityManager create() {
                return buildCity();
            }

            protected CityManager buildCity() {
                return new CityManager(ContextHolder.getContext());
            }
        };
    }

    public static CityManager getCity() {
        return instance.get();
    }
}
