package com.dianping.mainboard;

import android.location.Location;

import com.meituan.android.base.BaseConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's board of current device and user facts, read by key from dynamic pages: networkType,
 * pushToken, lat, lng, gpsLat, gpsLng, location, userId, token. A fact not yet known is absent.
 */
public class MainBoard {
    private static final MainBoard instance = new MainBoard();

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    /** The signed-in user's id (0 when none) and token. */
    public volatile long userId;
    public volatile String token;

    public static MainBoard getInstance() {
        return instance;
    }

    public Object get(String key) {
        if ("userId".equals(key)) {
            return userId != 0 ? userId : null;
        }
        if ("token".equals(key)) {
            return token;
        }
        return key == null ? null : values.get(key);
    }

    /** The union id of this installation is its uuid. */
    public String getUnionId() {
        return BaseConfig.uuid;
    }

    private void set(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public void setNetworkType(int networkType) {
        set("networkType", networkType);
    }

    public void setPushToken(String pushToken) {
        set("pushToken", pushToken);
    }

    public void setLatitude(double latitude) {
        set("lat", latitude);
    }

    public void setLongitude(double longitude) {
        set("lng", longitude);
    }

    public void setGpsLatitude(double latitude) {
        set("gpsLat", latitude);
    }

    public void setGpsLongitude(double longitude) {
        set("gpsLng", longitude);
    }

    public void setLocation(Location location) {
        set("location", location);
    }
}
