package com.meituan.android.common.locate;

import com.meituan.android.common.locate.locator.LocationListener;

/**
 * A source of fixes that the loaders start, stop and listen to.
 */
public interface LocateService {
    void start();

    void stop();

    void addListener(LocationListener listener);

    void setDistanceFilter(float distance);

    void setMinTime(long time);
}
