/*
 * Wraps the system WifiManager in a singleton that caches the last scan results and whether
 * scanning failed. startScan only asks for a scan. refreshScanResults pulls results into the
 * cache, while getScanResults pulls them only on first use, so later scans reach the cache only
 * through refreshScanResults. putWifiInfo writes the deduplicated, strongest-first list into a
 * request's "wifi_towers". The static helpers test whether a locate has Wi-Fi and whether the
 * scene differs from a cached fingerprint.
 */
package com.meituan.android.common.locate.provider;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.meituan.android.common.locate.locator.GearsLocator;
import com.meituan.android.common.locate.util.ScanResultHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Scans Wi-Fi access points and writes the strongest of them into a locate request.
 */
public class WifiInfoProvider {
    /**
     * Upper bound used by filterScanResults: with 20 distinct access points, only the 15 strongest
     * are sent.
     */
    private static final int MAX_WIFI = 15;
    private static volatile WifiInfoProvider instance;

    private final WifiManager wifiManager;
    /**
     * Null until the first refresh, and getScanResults uses that null to trigger one.
     */
    private List<ScanResult> scanResults;
    private long lastScanTime;
    private boolean scanFailed;

    private WifiInfoProvider(Context context) {
        // Taken from the application context so the singleton holds no activity.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiInfoProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (WifiInfoProvider.class) {
                if (instance == null) {
                    instance = new WifiInfoProvider(context);
                }
            }
        }
        return instance;
    }

    public void startScan() {
        // startScan returns false when the system refuses the request; the results it starts are
        // read only by refreshScanResults.
        scanFailed = !wifiManager.startScan();
    }

    public synchronized void refreshScanResults() {
        scanResults = wifiManager.getScanResults();
        // An empty result also counts as failed, overwriting the flag startScan set.
        scanFailed = scanResults == null || scanResults.isEmpty();
        lastScanTime = SystemClock.elapsedRealtime();
    }

    public synchronized List<ScanResult> getScanResults() {
        if (scanResults == null) {
            refreshScanResults();
        }
        return scanResults;
    }

    public WifiInfo getConnectionInfo() {
        return wifiManager.getConnectionInfo();
    }

    public boolean isScanFailed() {
        return scanFailed;
    }

    public long getLastScanTime() {
        return lastScanTime;
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public boolean isRoaming() {
        return false;
    }

    /**
     * The access points seen so far, once per app run (the locator uploads them once).
     */
    public JSONArray getAccessPoints() {
        // Lists only the BSSIDs of the cached scan, or returns null when there are none.
        List<ScanResult> results = getScanResults();
        if (results == null || results.isEmpty()) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (ScanResult result : results) {
            array.put(result.BSSID);
        }
        return array;
    }

    public boolean putWifiInfo(JSONObject holder, List<ScanResult> results) throws JSONException {
        // A null or fully filtered-out list writes nothing and returns false, so the caller can
        // tell the request has no Wi-Fi part.
        List<ScanResult> filtered = results == null ? null : filterScanResults(results);
        if (filtered == null || filtered.isEmpty()) {
            return false;
        }
        JSONArray towers = new JSONArray();
        for (ScanResult result : filtered) {
            JSONObject tower = new JSONObject();
            tower.put("mac_address", result.BSSID);
            tower.put("ssid", result.SSID);
            tower.put("signal_strength", result.level);
            tower.put("frequency", result.frequency);
            towers.put(tower);
        }
        holder.put("wifi_towers", towers);
        return true;
    }

    /**
     * The scanned access points without duplicates, strongest first, at most 15.
     */
    public static List<ScanResult> filterScanResults(List<ScanResult> results) {
        List<ScanResult> list = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (ScanResult result : results) {
            // Set.add returns false for a BSSID already seen, so the first occurrence is kept and
            // later duplicates are dropped before sorting.
            if (result != null && result.BSSID != null && seen.add(result.BSSID)) {
                list.add(result);
            }
        }
        Collections.sort(list, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult a, ScanResult b) {
                // Subtracting the signal levels orders them strongest first: -40 sorts before -70.
                return b.level - a.level;
            }
        });
        // Copies the first 15 into a new list instead of returning a view of the larger sorted
        // list.
        return list.size() > MAX_WIFI ? new ArrayList<>(list.subList(0, MAX_WIFI)) : list;
    }

    public static boolean hasWifi(GearsLocator.LocateInfo info) {
        List<ScanResult> list = info.getWifiList();
        return list != null && !list.isEmpty();
    }

    /**
     * True unless at least half of the cached access points are still in the scan.
     */
    public static boolean isWifiChanged(List<GearsLocator.CachedLocation.WifiEntry> cached, List<ScanResult> current) {
        // A missing side on either end counts as changed, so a cached entry without Wi-Fi never
        // matches on Wi-Fi.
        if (cached == null || cached.isEmpty() || current == null || current.isEmpty()) {
            return true;
        }
        Set<String> keys = new HashSet<>();
        for (ScanResult result : current) {
            keys.add(ScanResultHelper.getKey(result));
        }
        int same = 0;
        for (GearsLocator.CachedLocation.WifiEntry entry : cached) {
            if (keys.contains(entry.key)) {
                same++;
            }
        }
        // Current results are matched through ScanResultHelper keys against each entry's stored
        // key. With 5 cached entries and 3 still present, 6 < 5 is false (unchanged); with 2
        // present, 4 < 5 is true (changed).
        return same * 2 < cached.size();
    }
}
