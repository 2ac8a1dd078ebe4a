/*
 * Shared static slots for the favorite controller, location holder, utils and time source; each
 * stays null until assigned.
 */
package com.sankuai.android.favorite.rx.config;

import com.sankuai.android.spawn.locate.LocationHolder;
import com.sankuai.android.spawn.utils.SpawnUtils;

public class FavoriteConfig {
    public static FavoriteController controller;
    public static LocationHolder locator;
    public static SpawnUtils utils;
    public static TimeSource timeSource;
}
