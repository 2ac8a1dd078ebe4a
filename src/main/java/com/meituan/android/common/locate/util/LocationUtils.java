/*
 * Static helpers for the locate SDK: fix validation, JSON export of a Location, the process-wide
 * track list that LocationTracker fills, connectivity and permission probes, background and mock
 * checks, distance, and geohash storage. The probe methods return marker strings ("lackperm",
 * "lackserv") or 0/1 flags, so callers can report them directly. addGeoHashFromGears writes into
 * the preferences file that LocatorPrefs opens.
 */
package com.meituan.android.common.locate.util;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.meituan.android.common.locate.reporter.LocatorPrefs;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class LocationUtils {

    /**
     * A usable fix: finite coordinates in range, and not the 0/0 of an empty or marker Location.
     */
    public static boolean locCorrect(Location location) {
        if (location == null) {
            return false;
        }
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        // NaN needs its own test because every comparison with NaN is false. Infinities fail the
        // range test, since Math.abs of infinity exceeds 90.
        if (Double.isNaN(lat) || Double.isNaN(lng) || Math.abs(lat) > 90 || Math.abs(lng) > 180) {
            return false;
        }
        // Only exact 0/0 is rejected, so lat 0, lng 10 is accepted while lat 0, lng 0 is not.
        return lat != 0 || lng != 0;
    }

    public static boolean isBuildConfigDebug(Context context) {
        // Reads the debuggable flag of the running app, not a build-time constant.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The whole fix, extras included, as JSON.
     */
    public static JSONObject locationObjectToJson(Location location) {
        JSONObject json = new JSONObject();
        // A null Location yields an empty object rather than null.
        if (location == null) {
            return json;
        }
        try {
            json.put("provider", location.getProvider());
            json.put("latitude", location.getLatitude());
            json.put("longitude", location.getLongitude());
            json.put("accuracy", location.getAccuracy());
            json.put("altitude", location.getAltitude());
            json.put("speed", location.getSpeed());
            json.put("bearing", location.getBearing());
            json.put("time", location.getTime());
            Bundle extras = location.getExtras();
            if (extras != null) {
                JSONObject jsonExtras = new JSONObject();
                for (String key : extras.keySet()) {
                    jsonExtras.put(key, JSONObject.wrap(extras.get(key)));
                }
                json.put("extras", jsonExtras);
            }
        } catch (JSONException e) {
            // A JSONException is logged, and the fields put before it are still returned.
            LogUtils.log(LocationUtils.class, e);
        }
        return json;
    }

    /**
     * Shared mutable list with no locking of its own; callers synchronize on the list itself, as
     * LocationTracker does.
     */
    private static final ArrayList<Track> TRACKS = new ArrayList<>();

    /** A located position kept for the next locate request. */
    public static class Track {
        public double latitude;
        public double longitude;
        public String provider;
        public String subProvider;
        public float accuracy;
        public long time;
        public long elapsedTime;
        public String coordType;
    }

    public static ArrayList<Track> getTrackList() {
        // Returns the live list, not a copy.
        return TRACKS;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both come back as null, which the
        // callers treat as disconnected or "none".
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null ? "none" : info.getTypeName();
    }

    public static boolean checkVPNConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    /** "lackperm" when no location permission is granted, else "". */
    public static String checkLocateLackPermission(Context context) {
        boolean fine = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Either the fine or the coarse permission is enough to return "".
        return fine || coarse ? "" : "lackperm";
    }

    /** "lackserv" when the system location service is off, else "". */
    public static String checkLocationServiceStatus(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as the service being off.
        return lm != null && lm.isLocationEnabled() ? "" : "lackserv";
    }

    /** 1 when Wi-Fi scanning is possible (Wi-Fi on or scan-always available), else 0. */
    public static int checkWifiScanStatus(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm != null && (wm.isWifiEnabled() || wm.isScanAlwaysAvailable()) ? 1 : 0;
    }

    public static boolean isAppRunningInBackground(Context context) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        // Higher importance values mean less important processes, so anything above foreground
        // counts as background.
        return info.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    public static boolean isMockGps(Context context, Location location) {
        // Relies only on the Location's own mock flag; the context is not used.
        return location != null && location.isFromMockProvider();
    }

    public static double meterDistanceBetweenPoints(double lat1, double lng1, double lat2, double lng2) {
        float[] result = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, result);
        // distanceBetween writes meters into result[0] as a float, which is widened here to
        // double.
        return result[0];
    }

    /** Keeps the geohash (precision 7) of the last gears fix. */
    public static void addGeoHashFromGears(Context context, Location location) {
        String base32 = "0123456789bcdefghjkmnpqrstuvwxyz";
        double[] lat = {-90, 90};
        double[] lng = {-180, 180};
        StringBuilder hash = new StringBuilder();
        boolean even = true;
        int bit = 0;
        int ch = 0;
        // Bits alternate, starting with longitude, and each bit halves the current range. Every 5
        // bits become one character, so 7 characters take 35 bits. For lng 116.4, lat 39.9 the
        // first five bits are 1 (116.4 ≥ 0), 1 (39.9 ≥ 0), 1 (116.4 ≥ 90), 0 (39.9 < 45) and 0
        // (116.4 < 135), giving 11100 = 28 and the character 'w'.
        while (hash.length() < 7) {
            double[] range = even ? lng : lat;
            double value = even ? location.getLongitude() : location.getLatitude();
            double mid = (range[0] + range[1]) / 2;
            ch <<= 1;
            if (value >= mid) {
                ch |= 1;
                range[0] = mid;
            } else {
                range[1] = mid;
            }
            even = !even;
            if (++bit == 5) {
                hash.append(base32.charAt(ch));
                bit = 0;
                ch = 0;
            }
        }
        // Stored under "gears_geohash". apply writes asynchronously, and each call replaces the
        // previous hash.
        LocatorPrefs.getPreferences(context).edit().putString("gears_geohash", hash.toString()).apply();
    }
}
