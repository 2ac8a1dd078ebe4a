/*
 * Keeps the city state in SharedPreferences, holds the known cities in memory, and writes every
 * addition back as a JSON array. Listeners are told when the chosen city, its area or the located
 * city changes. Each locate request uses a loader from the shared locator and is keyed by its
 * callback, so a newer request or a removal silences an older one. The constructor reads the
 * stored cities, so lookups work at once.
 */
package com.sankuai.meituan.city;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.meituan.android.base.ICityController;
import com.meituan.android.common.locate.AddressResult;
import com.meituan.android.common.locate.LocateConfig;
import com.meituan.android.common.locate.LocateManager;
import com.meituan.android.singleton.LocatorHolder;
import com.sankuai.meituan.model.Area;
import com.sankuai.meituan.model.dao.City;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The city the user browses (chosen, with an optional area) and the city the device is in (found
 * by locating: the fix's "cityid_mt" extra, and its "city", "district" and "detail" address). Cities
 * are known once added; they, the choice and the last located city are kept in the "city"
 * preferences. The three most recently chosen cities are the recent ones.
 */
public class CityManager implements ICityController {
    /**
     * setCityId stores at most this many recent ids, newest first.
     */
    private static final int RECENT_MAX = 3;

    private final SharedPreferences prefs;
    /**
     * Keeps insertion order, so the stored list and the address search follow the order cities
     * were added; guarded by this.
     */
    private final Map<Long, City> cities = new LinkedHashMap<>();
    /**
     * Copy-on-write lets a listener remove itself while being notified.
     */
    private final CopyOnWriteArrayList<OnCityChangedListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Maps each callback to its latest loader; guarded by locking the map itself, not this.
     */
    private final Map<OnRequestLocationFinishCallback, Loader<Location>> requests = new HashMap<>();
    /**
     * Held only in memory, never stored; setCityId clears it.
     */
    private Area area;

    public CityManager(Context context) {
        // Uses the application context, so the manager holds no activity.
        prefs = context.getApplicationContext().getSharedPreferences("city", Context.MODE_PRIVATE);
        updateCities();
    }

    @Override
    public boolean hasCity() {
        // The stored default -1 means no city; an id of 0 also counts as none.
        return getCityId() > 0;
    }

    @Override
    public long getCityId() {
        return prefs.getLong("city_id", -1);
    }

    @Override
    public String getCityName() {
        City city = getCity();
        // Empty when the chosen id is not among the known cities.
        return city == null ? "" : city.getName();
    }

    @Override
    public String getCityPinyin() {
        City city = getCity();
        return city == null ? "" : city.getPinyin();
    }

    @Override
    public Area getArea() {
        return area;
    }

    @Override
    public long getLocateCityTime() {
        return prefs.getLong("locate_city_time", 0);
    }

    @Override
    public long getLocateCityId() {
        return prefs.getLong("locate_city_id", -1);
    }

    @Override
    public synchronized City getCity(long cityId) {
        return cities.get(cityId);
    }

    @Override
    public City getCity() {
        return getCity(getCityId());
    }

    @Override
    public synchronized List<City> getRecentCities() {
        List<City> recent = new ArrayList<>();
        // Newest first; ids of cities no longer known are skipped, so the list can be shorter than
        // three.
        for (long id : recentIds()) {
            City city = cities.get(id);
            if (city != null) {
                recent.add(city);
            }
        }
        return recent;
    }

    @Override
    public boolean isLocalBrowse() {
        // For example, chosen 10 and located 10 gives true; with no city chosen it is always
        // false.
        return hasCity() && getCityId() == getLocateCityId();
    }

    @Override
    public void requestLocateCityId(Context context, OnRequestLocationFinishCallback callback) {
        requestLocateCityId(context, null, callback);
    }

    /**
     * Locates once; the callback hears the fix and, by its kind, the located city (which also
     * becomes the locate city) or the address.
     */
    @Override
    public void requestLocateCityId(Context context, LocateConfig locateConfig, final OnRequestLocationFinishCallback callback) {
        Loader<Location> loader = LocatorHolder.getLocator().getLoader(context, LocateManager.LoadStrategy.normal, locateConfig);
        synchronized (requests) {
            // Replacing an earlier loader for the same callback makes that loader's completion
            // fail the check below without delivering.
            requests.put(callback, loader);
        }
        loader.registerListener(0, new Loader.OnLoadCompleteListener<Location>() {
            @Override
            public void onLoadComplete(Loader<Location> loader, Location location) {
                // Unregistering first makes the listener fire once.
                loader.unregisterListener(this);
                synchronized (requests) {
                    // The request is stale or was removed, so the callback hears nothing.
                    if (requests.get(callback) != loader) {
                        return;
                    }
                    requests.remove(callback);
                }
                // Runs outside the lock, so a callback may start a new request.
                deliver(callback, location);
            }
        });
        loader.startLoading();
    }

    private void deliver(OnRequestLocationFinishCallback callback, Location location) {
        // Without a fix, the location and city callbacks fail and an address callback is not
        // called.
        if (location == null) {
            callback.onRequestLocationFailed();
            if (callback instanceof OnRequestLocateCityFinishCallback) {
                ((OnRequestLocateCityFinishCallback) callback).onRequestLocateCityFailed();
            }
            return;
        }
        callback.onRequestLocationSucceeded(location);
        Bundle extras = location.getExtras();
        if (callback instanceof OnRequestLocateCityFinishCallback) {
            // Missing extras or a cityid_mt of 0 or less reports the city as failed.
            long cityId = extras == null ? -1 : extras.getLong("cityid_mt", -1);
            if (cityId > 0) {
                // Stored before the callback runs, so getLocateCityId already returns the new id
                // inside it.
                setLocateCityId(cityId);
                ((OnRequestLocateCityFinishCallback) callback).onRequestLocateCitySucceeded(cityId);
            } else {
                ((OnRequestLocateCityFinishCallback) callback).onRequestLocateCityFailed();
            }
        }
        // One callback may implement both kinds and then hears both.
        if (callback instanceof OnRequestAddressResultFinishCallback) {
            // Null when there are no extras or no "city"; district and detail may be null.
            AddressResult address = extras == null || TextUtils.isEmpty(extras.getString("city")) ? null
                    : new AddressResult(extras.getString("city"), extras.getString("district"), extras.getString("detail"));
            ((OnRequestAddressResultFinishCallback) callback).onRequestAddressResultFinish(address);
        }
    }

    /** The known city of the address's city name (a trailing "市" aside), or null. */
    @Override
    public synchronized City findCityByAddress(AddressResult address) {
        if (address == null || TextUtils.isEmpty(address.getCity())) {
            return null;
        }
        // For example, "上海市" becomes "上海" and matches a known city named either "上海" or "上海市".
        String name = address.getCity().endsWith("市") ? address.getCity().substring(0, address.getCity().length() - 1) : address.getCity();
        for (City city : cities.values()) {
            // The first match in insertion order wins.
            if (name.equals(city.getName()) || address.getCity().equals(city.getName())) {
                return city;
            }
        }
        return null;
    }

    /** The callback hears nothing of a request still running. */
    @Override
    public void removeRequestLocationFinishCallback(OnRequestLocationFinishCallback listener) {
        synchronized (requests) {
            // The loader keeps running; its completion only fails the check in the listener.
            requests.remove(listener);
        }
    }

    @Override
    public void setLocateCityId(long locateCityId) {
        // Compared before writing; the time is refreshed even for the same id, but listeners hear
        // only a change.
        boolean changed = locateCityId != getLocateCityId();
        prefs.edit().putLong("locate_city_id", locateCityId).putLong("locate_city_time", System.currentTimeMillis()).apply();
        if (changed) {
            for (OnCityChangedListener listener : listeners) {
                listener.onLocateCityChanged(locateCityId);
            }
        }
    }

    /** Chooses the city (its area is dropped) and puts it first among the recent ones. */
    @Override
    public void setCityId(long cityId, Context context) {
        // Choosing the current city changes nothing: recent order, area and listeners are
        // untouched.
        if (cityId == getCityId()) {
            return;
        }
        List<Long> recent = recentIds();
        // cityId is a long, so this boxes it and removes the value, not an index: recent [5,7,9]
        // with 9 chosen gives [9,5,7].
        recent.remove(cityId);
        recent.add(0, cityId);
        JSONArray ids = new JSONArray();
        for (int i = 0; i < recent.size() && i < RECENT_MAX; i++) {
            ids.put(recent.get(i));
        }
        // The id needn't be a known city; the name then reads as "".
        prefs.edit().putLong("city_id", cityId).putString("recent_city_ids", ids.toString()).apply();
        // Cleared before notifying, so listeners see no area.
        area = null;
        for (OnCityChangedListener listener : listeners) {
            listener.onCityChanged(cityId);
        }
    }

    @Override
    public void setArea(Area area) {
        // No change check: listeners hear every call, even with the same area.
        this.area = area;
        for (OnCityChangedListener listener : listeners) {
            listener.onAreaChanged(area);
        }
    }

    @Override
    public synchronized void addCity(City city) {
        if (city == null || city.getId() == null) {
            return;
        }
        // Re-adding an id replaces the city but keeps its first position.
        cities.put(city.getId(), city);
        // The whole list is rewritten on each addition.
        JSONArray all = new JSONArray();
        try {
            for (City each : cities.values()) {
                all.put(new JSONObject().put("id", each.getId()).put("name", each.getName()).put("pinyin", each.getPinyin()));
            }
        } catch (JSONException e) {
            // The map already holds the city, but the preferences keep the old list.
            return;
        }
        prefs.edit().putString("cities", all.toString()).apply();
    }

    /** Reads the known cities back from the preferences. */
    @Override
    public synchronized void updateCities() {
        // Cleared first; if a later entry is damaged, the entries read before it are kept.
        cities.clear();
        try {
            JSONArray all = new JSONArray(prefs.getString("cities", "[]"));
            for (int i = 0; i < all.length(); i++) {
                JSONObject each = all.getJSONObject(i);
                // An entry needs "id"; a missing name or pinyin reads as "".
                cities.put(each.getLong("id"), new City(each.getLong("id"), each.optString("name"), each.optString("pinyin")));
            }
        } catch (JSONException e) {
            // a damaged list leaves the cities unknown
        }
    }

    private List<Long> recentIds() {
        List<Long> ids = new ArrayList<>();
        try {
            // Read fresh from the preferences on each call.
            JSONArray array = new JSONArray(prefs.getString("recent_city_ids", "[]"));
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.getLong(i));
            }
        } catch (JSONException e) {
            // a damaged list counts as empty
        }
        return ids;
    }

    @Override
    public boolean removeOnCityChangedListener(OnCityChangedListener listener) {
        return listeners.remove(listener);
    }

    @Override
    public void addOnCityChangedListener(OnCityChangedListener listener) {
        // A listener already added is not added twice.
        listeners.addIfAbsent(listener);
    }
}
