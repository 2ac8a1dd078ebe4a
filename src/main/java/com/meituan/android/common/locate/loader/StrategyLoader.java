package com.meituan.android.common.locate.loader;

import android.location.LocationManager;

import com.meituan.android.common.locate.LocateManager.LoadStrategy;
import com.meituan.android.common.locate.LocationInfo;
import com.meituan.android.common.locate.MtLocationRecord;
import com.meituan.android.common.locate.util.LocationUtils;

/**
 * The loader options of one LoadStrategy.
 */
public class StrategyLoader extends BaseLoader {
    private final LoadStrategy strategy;

    public StrategyLoader(LoadStrategy strategy) {
        this.strategy = strategy;
    }

    /**
     * instant and accurate keep delivering; the others end with their first result.
     */
    public boolean isContinuous() {
        return strategy == LoadStrategy.instant || strategy == LoadStrategy.accurate;
    }

    /**
     * A correct fix; accurate takes GPS fixes only, and isNeedGps "FALSE" refuses them.
     */
    @Override
    public boolean isAcceptable(LocationInfo locationInfo) {
        if (locationInfo == null || !LocationUtils.locCorrect(locationInfo.location)) {
            return false;
        }
        boolean gps = LocationManager.GPS_PROVIDER.equals(locationInfo.source);
        if (gps && !needGps) {
            return false;
        }
        return strategy != LoadStrategy.accurate || gps;
    }

    /**
     * The last fix answers useCache within cacheValidTime and instant within cacheValidTimeLong.
     */
    @Override
    public boolean isAcceptable(MtLocationRecord locationRecord) {
        if (locationRecord == null || locationRecord.location == null) {
            return false;
        }
        if (strategy == LoadStrategy.useCache) {
            return locationRecord.getAge() < cacheValidTime;
        }
        if (strategy == LoadStrategy.instant) {
            return locationRecord.getAge() < cacheValidTimeLong;
        }
        return false;
    }
}
