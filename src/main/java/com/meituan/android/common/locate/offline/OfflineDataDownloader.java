/*
 * Learns the offline cell table from server fixes. Each time a fix arrives with its radio type,
 * the serving cell is read fresh from the telephony service. When the first cell's radio type
 * matches, the fix is stored under that cell in the OfflineLocator singleton. The singleton is
 * built once, and the OkHttpClient passed to getInstance is never kept.
 */
package com.meituan.android.common.locate.offline;

import android.content.Context;
import android.location.Location;

import com.meituan.android.common.locate.provider.CellInfo;
import com.meituan.android.common.locate.provider.CellInfoProvider;

import java.util.List;

import okhttp3.OkHttpClient;

/**
 * Fills the offline cell table. No offline-data server is part of this build: the table learns
 * the serving cell's position from each server fix instead.
 */
public class OfflineDataDownloader {
    private static volatile OfflineDataDownloader instance;
    private final Context context;

    private OfflineDataDownloader(Context context) {
        // Holds the application context so the singleton does not keep an activity alive.
        this.context = context.getApplicationContext();
    }

    public static OfflineDataDownloader getInstance(Context context, OkHttpClient client) {
        if (instance == null) {
            synchronized (OfflineDataDownloader.class) {
                if (instance == null) {
                    instance = new OfflineDataDownloader(context);
                }
            }
        }
        return instance;
    }

    public void onLocationGot(Location location, String radioType) {
        // Without a radio type there is nothing to match the cell against, so the fix is dropped.
        if (radioType == null) {
            return;
        }
        List<CellInfo> cells = new CellInfoProvider(context).getCellInfos();
        // Only the first cell is used, and only when its radio type matches: a "gsm" fix against a
        // "cdma" cell stores nothing. The stored copy keeps the caller's later changes to the fix
        // out of the table.
        if (!cells.isEmpty() && radioType.equals(cells.get(0).radioType)) {
            OfflineLocator.getInstance(context).put(cells.get(0), new Location(location));
        }
    }
}
