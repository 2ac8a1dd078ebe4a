/*
 * Lazily builds one FavoriteController from the shared context and user center, the favorites
 * TimeSource, the account provider, the location cache and the SingletonLookup value. Its first
 * call cascades into each of those holders, so ContextHolder must already hold a context. The
 * lookup value passed in is null while its holder is unset.
 */
package com.meituan.android.singleton;

import android.content.Context;

import com.meituan.passport.UserCenter;
import com.sankuai.android.favorite.rx.config.FavoriteController;
import com.sankuai.android.favorite.rx.config.TimeSource;

public class FavoriteControllerHolder {
    private static final LazySingleton<FavoriteController> controller;

    static {
        controller = new LazySingleton<FavoriteController>() {
            @Override
            protected FavoriteController create() {
                return buildController();
            }

            protected FavoriteController buildController() {
                Context context = ContextHolder.getContext();
                UserCenter userCenter = UserCenter.getInstance(context);
                TimeSource timeSource = FavoriteConfigHolder.getFavoriteConfig();
                return new FavoriteController(context, userCenter, timeSource, AccountProviderHolder.getAccountProvider(), LocationHolder.getLocator(), SingletonLookup.get());
            }
        };
    }

    public static FavoriteController getFavoriteController() {
        return controller.get();
    }
}
