/*
 * Declares the contract for tracking the current city and area, the city found by location, and
 * recently used cities. Listeners registered through addOnCityChangedListener are told of city,
 * area and located-city changes. Location requests report back through callbacks, and the callback
 * subtypes add hooks for a resolved city id or an address result.
 */
package com.meituan.android.base;

import android.content.Context;
import android.location.Location;

import com.meituan.android.common.locate.AddressResult;
import com.meituan.android.common.locate.LocateConfig;
import com.sankuai.meituan.model.Area;
import com.sankuai.meituan.model.dao.City;

import java.util.List;

public interface ICityController {

    /**
     * Gets one call for each kind of change: the chosen city, the area, or the city found by
     * location.
     */
    public static interface OnCityChangedListener {
        void onCityChanged(long newCityId);

        void onAreaChanged(Area newArea);

        void onLocateCityChanged(long newCityId);
    }

    public static interface OnRequestLocationFinishCallback {
        void onRequestLocationSucceeded(Location location);

        void onRequestLocationFailed();
    }

    /**
     * Adds success and failure outcomes for resolving a location to a city id.
     */
    public static interface OnRequestLocateCityFinishCallback extends OnRequestLocationFinishCallback {
        void onRequestLocateCitySucceeded(long cityId);

        void onRequestLocateCityFailed();
    }

    /**
     * Adds delivery of the address result to the plain location callback.
     */
    public static interface OnRequestAddressResultFinishCallback extends OnRequestLocationFinishCallback {
        void onRequestAddressResultFinish(AddressResult result);
    }

    boolean hasCity();

    long getCityId();

    String getCityName();

    String getCityPinyin();

    Area getArea();

    long getLocateCityTime();

    long getLocateCityId();

    City getCity(long cityId);

    List<City> getRecentCities();

    boolean isLocalBrowse();

    void requestLocateCityId(Context context, OnRequestLocationFinishCallback callback);

    void requestLocateCityId(Context context, LocateConfig locateConfig, OnRequestLocationFinishCallback callback);

    City findCityByAddress(AddressResult address);

    /**
     * Detaches a callback passed to requestLocateCityId.
     */
    void removeRequestLocationFinishCallback(OnRequestLocationFinishCallback listener);

    void setLocateCityId(long locateCityId);

    void setCityId(long cityId, Context context);

    void setArea(Area area);

    City getCity();

    void addCity(City city);

    void updateCities();

    boolean removeOnCityChangedListener(OnCityChangedListener listener);

    void addOnCityChangedListener(OnCityChangedListener listener);
}
