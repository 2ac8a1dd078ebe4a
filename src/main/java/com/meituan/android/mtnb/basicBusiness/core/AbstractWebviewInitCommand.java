/*
 * Implements the WebView init command. It returns a WebViewCookie built from the subclass's uuid
 * and login token plus the current network type, then keeps the page updated as location and city
 * arrive. It registers LocationListenerImpl and CityListenerImpl through the subclass hooks, and
 * each callback pushes a new partial WebViewCookie with toNotify on a fresh CommandResponse. The
 * network type comes from ConnectivityManager and, on mobile connections, from the telephony radio
 * type.
 */
package com.meituan.android.mtnb.basicBusiness.core;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractWebviewCodeCommand;

public abstract class AbstractWebviewInitCommand extends JsAbstractWebviewCodeCommand {
    @Override
    protected Object onExecute(CommandResponse message) {
        WebviewInitResponseHandler.WebViewCookie cookie = new WebviewInitResponseHandler.WebViewCookie();
        cookie.setUuid(getUuid());
        cookie.setToken(getLoginToken());
        // Any failure here, such as a null bridge or Activity, is swallowed and leaves the network
        // field unset; uuid and token are still returned.
        try {
            cookie.setNetwork(getNetWorkType(getJsBridge().getActivity().getApplicationContext()));
        }catch (Exception e){
        }
        // Registered after the returned cookie is built, so location and city reach the page as
        // separate later notifications, not in the returned object.
        addLocationListener(new LocationListenerImpl());
        addCityListener(new CityListenerImpl());
        return cookie;
    }

    /**
     * Supplies the token placed in the returned cookie; the value is not checked here.
     */
    abstract protected String getLoginToken();

    abstract protected String getUuid();

    public interface CityListener{
        void onHaveCity(long cityCode);
    }

    protected abstract void addCityListener(CityListener cityListener);

    protected abstract void addLocationListener(LocationListener locationListener);

    /**
     * Returns "unknown" when there is no active or connected network, and "wifi" or a mobile label
     * otherwise. Any other type name, such as ethernet, leaves the result null.
     */
    private String getNetWorkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        String networkType = null;
        if (activeNetInfo == null || !activeNetInfo.isConnected()) {
            networkType = "unknown";
        } else {
            String netName = activeNetInfo.getTypeName();

            if (netName.equalsIgnoreCase("WIFI")) {
                networkType = "wifi";
            } else if (netName.equalsIgnoreCase("MOBILE")) {
                // On mobile, a non-empty default proxy host is reported as "wap" without looking
                // at the radio type.
                if (!TextUtils.isEmpty(Proxy.getDefaultHost())) {
                    networkType = "wap";
                } else {
                    networkType = getFastMobileNetwork(context);
                }
            }
        }
        return networkType;
    }
    /**
     * Maps the radio type to "2g", "3g" or "4g". HSUPA and HSPAP count as "4g". Any unlisted type,
     * including unknown, falls back to "2g".
     */
    private String getFastMobileNetwork(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context
                .getSystemService(Context.TELEPHONY_SERVICE);
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "3g";
        }
        return "2g";
    }
    class LocationListenerImpl implements LocationListener{

        @Override
        public void onLocationGot(Location location) {
            if(location != null){
                // Only latitude, longitude and fix time are set, each as a string. A null location
                // sends nothing.
                WebviewInitResponseHandler.WebViewCookie cookie = new WebviewInitResponseHandler.WebViewCookie();
                cookie.setLat("" + location.getLatitude());
                cookie.setLon("" + location.getLongitude());
                cookie.setTime(""+location.getTime());
                toNotify(new CommandResponse(),cookie);
            }
        }
    }
    class CityListenerImpl implements CityListener{

        @Override
        public void onHaveCity(long cityCode) {
            WebviewInitResponseHandler.WebViewCookie cookie = new WebviewInitResponseHandler.WebViewCookie();
            // City updates carry only the city code field; there is no null guard because the code
            // is a primitive long.
            cookie.setCi(cityCode);
            toNotify(new CommandResponse(),cookie);
        }
    }
    public interface LocationListener{
        void onLocationGot(Location location);
    }
}
