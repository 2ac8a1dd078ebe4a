package com.meituan.android.common.locate;

import android.location.Location;

/**
 * A fix with the source it came from, its accuracy and its time.
 */
public class LocationInfo {
    public final Location location;
    public final String source;
    public final float accuracy;
    public final long time;

    public LocationInfo(Location location, String source, float accuracy, long time) {
        this.location = location;
        this.source = source;
        this.accuracy = accuracy;
        this.time = time;
    }

    public interface Listener {
        /**
         * @return whether the fix was taken
         */
        boolean onLocationGot(LocationInfo locationInfo);
    }
}
