/*
 * Registers itself with the given locating service on construction and keeps the most recently
 * delivered location; getLocation returns null until the first callback arrives.
 */
package com.sankuai.android.spawn.locate;

import android.location.Location;

import com.meituan.android.common.locate.LocatingService;
import com.meituan.android.common.locate.LocationInfo;

public class LocationHolder implements LocationInfo.Listener {

	private Location location;

	public LocationHolder(LocatingService locatingService) {
		locatingService.addListener(this, true);
	}

	@Override
	public boolean onLocationGot(LocationInfo locationInfo) {
		this.location = locationInfo.location;
		return true;
	}

	public Location getLocation() {
		return location;
	}

}
