package com.meituan.android.yoda.config.ui;

import org.json.JSONObject;

/**
 * What a business hands in to theme the verification screens: a style resource (YodaBase or
 * YodaUIBusinessConfig attributes) and its texts.
 */
public interface BaseThemeConfig {
    int getThemeStyle();

    String getToolbarTitle();

    JSONObject getExtraInfo();

    String getSnackBarText();
}
