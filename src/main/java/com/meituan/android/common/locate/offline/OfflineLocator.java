/*
 * Maps a serving cell to the last position learned for it and answers offline locate requests from
 * that map. put, called by OfflineDataDownloader, and locate share the map under the instance
 * lock. locate looks up only the first cell. It returns a copy stamped with the current time and a
 * "from"="offline" extra, or null when the cell is unknown.
 */
package com.meituan.android.common.locate.offline;

import android.content.Context;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.os.Bundle;

import com.meituan.android.common.locate.provider.CellInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Locates by the serving cell from the offline cell table that OfflineDataDownloader fills.
 */
public class OfflineLocator {
    private static volatile OfflineLocator instance;
    private final Map<String, Location> cells = new HashMap<>();

    public static OfflineLocator getInstance(Context context) {
        if (instance == null) {
            synchronized (OfflineLocator.class) {
                if (instance == null) {
                    instance = new OfflineLocator();
                }
            }
        }
        return instance;
    }

    /**
     * Joins the identifying fields with "#", so a gsm and a cdma cell with the same numbers get
     * different keys. Fields the cell's radio type does not set, such as cid for cdma, stay 0 in
     * the key.
     */
    static String key(CellInfo cell) {
        return cell.radioType + "#" + cell.mcc + "#" + cell.mnc + "#" + cell.lac + "#" + cell.cid + "#" + cell.baseStationId;
    }

    /**
     * A later fix for the same cell replaces the earlier one.
     */
    synchronized void put(CellInfo cell, Location location) {
        cells.put(key(cell), location);
    }

    public synchronized Location locate(List<CellInfo> cellInfos, List<ScanResult> wifiList) {
        Location known = cells.get(key(cellInfos.get(0)));
        if (known == null) {
            return null;
        }
        // Works on a copy, so the new time and the replaced extras leave the table's entry
        // untouched; setExtras drops whatever extras the stored fix carried.
        Location location = new Location(known);
        location.setTime(System.currentTimeMillis());
        Bundle extras = new Bundle();
        extras.putString("from", "offline");
        location.setExtras(extras);
        return location;
    }
}
