/*
 * Turns each usable Location into a LocationUtils.Track and appends it to the shared track list
 * that LocationUtils owns, keeping only the newest ten. Callers reach it through the single static
 * instance.
 */
package com.meituan.android.common.locate.reporter;

import android.location.Location;
import android.os.SystemClock;

import com.meituan.android.common.locate.util.LocationUtils;

import java.util.ArrayList;

/**
 * Keeps the last located positions as tracks for the next locate request.
 */
public class LocationTracker {
    private static final int MAX_TRACKS = 10;
    private static final LocationTracker INSTANCE = new LocationTracker();

    public static LocationTracker getInstance() {
        return INSTANCE;
    }

    public void add(Location location) {
        // Fixes that fail locCorrect are dropped without a trace: null, NaN, out of range, or
        // exactly 0/0.
        if (!LocationUtils.locCorrect(location)) {
            return;
        }
        LocationUtils.Track track = new LocationUtils.Track();
        track.latitude = location.getLatitude();
        track.longitude = location.getLongitude();
        track.provider = location.getProvider();
        // The sub-provider comes from the "from" extra. It is empty when there are no extras or no
        // such key.
        track.subProvider = location.getExtras() != null ? location.getExtras().getString("from", "") : "";
        track.accuracy = location.getAccuracy();
        track.time = location.getTime();
        // Stamped with the boot-relative clock at the moment of adding, so wall-clock changes do
        // not affect it, unlike the fix's own time.
        track.elapsedTime = SystemClock.elapsedRealtime();
        // Only the "gears" provider is tagged GCJ02. Any other provider, null included, is tagged
        // WGS84.
        track.coordType = "gears".equals(location.getProvider()) ? "GCJ02" : "WGS84";
        ArrayList<LocationUtils.Track> list = LocationUtils.getTrackList();
        // The list is a shared static, so every reader and writer must lock on this same object.
        synchronized (list) {
            list.add(track);
            // Adding the eleventh track removes index 0, the oldest, so the list stays at ten
            // entries in insertion order.
            if (list.size() > MAX_TRACKS) {
                list.remove(0);
            }
        }
    }
}
