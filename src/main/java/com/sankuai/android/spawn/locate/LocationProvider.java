package com.sankuai.android.spawn.locate;

import android.location.Location;

/** Gives the newest known location, or null. */
public interface LocationProvider {
    Location getLocation();
}
