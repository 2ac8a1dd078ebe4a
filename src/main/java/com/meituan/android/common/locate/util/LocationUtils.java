package com.meituan.android.common.locate.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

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
        if (Double.isNaN(lat) || Double.isNaN(lng) || Math.abs(lat) > 90 || Math.abs(lng) > 180) {
            return false;
        }
        return lat != 0 || lng != 0;
    }

    public static boolean isBuildConfigDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The whole fix, extras included, as JSON.
     */
    public static JSONObject locationObjectToJson(Location location) {
        JSONObject json = new JSONObject();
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
            LogUtils.log(LocationUtils.class, e);
        }
        return json;
    }
}
