package com.sankuai.android.favorite.rx.config;

import com.sankuai.android.spawn.locate.LocationProvider;

/** What the favorites screens use, handed in when the FavoriteController is built. */
public class ConfigProvider {
    public static LocationProvider locationProvider;
    public static FavoriteController favoriteConfig;
}
