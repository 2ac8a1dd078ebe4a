package com.meituan.android.common.locate.locator;

import android.location.Location;

/**
 * Receives every Location a locator sends, including its start and stop markers.
 */
public interface LocationListener {
    void onLocationGot(Location location);
}
