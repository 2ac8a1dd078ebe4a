package com.meituan.android.common.locate;

import android.location.Location;

/**
 * What an assist locator hands its fixes to.
 */
public interface LocatorMarker {
    void notifyLocation(Location location);
}
