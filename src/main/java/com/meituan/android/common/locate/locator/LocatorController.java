/*
 * Contract for starting and stopping location work and for receiving locations and cell-tower
 * provider events.
 */
package com.meituan.android.common.locate.locator;

import android.location.Location;

import com.meituan.android.common.locate.provider.CellTowerProvider;

public interface LocatorController {

    void startLocate();

    void stopLocate();

    void onLocation(Location location);

    void onProviderEvent(final CellTowerProvider cellTowerProvider);
}
