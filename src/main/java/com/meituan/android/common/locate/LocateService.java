package com.meituan.android.common.locate;

import com.meituan.android.common.locate.locator.LocationListener2;

/**
 * A source of fixes that the loaders start, stop and listen to.
 */
public interface LocateService {
    void start();

    void stop();

    void addListener(LocationListener2 listener);

    void setDistanceFilter(float distance);

    void setMinTime(long time);
}
