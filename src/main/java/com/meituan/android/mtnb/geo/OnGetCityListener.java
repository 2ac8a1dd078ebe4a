package com.meituan.android.mtnb.geo;

/**
 * Implemented by the page's Activity, or set on the bridge: the chosen city and the located city.
 */
public interface OnGetCityListener {
    int getCurCityId();

    int getLocCityId();

    String getCurCityName();

    String getLocCityName();
}
