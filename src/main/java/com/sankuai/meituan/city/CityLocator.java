package com.sankuai.meituan.city;

import com.sankuai.android.favorite.rx.config.TimeSource;

/** Gives the time the device's city was last located (0 before it ever was). */
public class CityLocator implements TimeSource {
    private final CityManager cityManager;

    public CityLocator(CityManager cityManager) {
        this.cityManager = cityManager;
    }

    @Override
    public long getTimestamp() {
        return cityManager.getLocateCityTime();
    }
}
