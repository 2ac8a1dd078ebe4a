package com.meituan.android.common.locate;

import android.location.Location;
import android.os.SystemClock;

/**
 * The last fix a loader took, kept with the elapsed-realtime at which it arrived.
 */
public class MtLocationRecord {
    public final Location location;
    public final long elapsedTime;

    public MtLocationRecord(Location location) {
        this.location = location;
        this.elapsedTime = SystemClock.elapsedRealtime();
    }

    public long getAge() {
        return SystemClock.elapsedRealtime() - elapsedTime;
    }
}
