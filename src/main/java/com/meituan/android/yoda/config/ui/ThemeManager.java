/*
 * Holds the process-wide active theme. setTheme releases any previous custom theme through
 * clearCache and wraps the given config in a new CustomThemeConfig. getTheme returns that theme,
 * or a shared DefaultThemeConfig when none is set or after clearTheme.
 */
package com.meituan.android.yoda.config.ui;

import android.content.Context;
import android.support.annotation.NonNull;

public final class ThemeManager {

    private static ThemeConfig defaultTheme = new ThemeConfig.DefaultThemeConfig();
    private static CustomThemeConfig activeTheme = null;

    private ThemeManager() {
    }

    public static ThemeConfig getTheme() {
        return activeTheme != null ? activeTheme : defaultTheme;
    }

    public static void setTheme(@NonNull Context context, BaseThemeConfig themeConfig) {
        clearTheme();
        activeTheme = new CustomThemeConfig(context, themeConfig);
    }

    public static void clearTheme() {
        if (activeTheme != null) {
            activeTheme.clearCache();
            activeTheme = null;
        }
    }

}
