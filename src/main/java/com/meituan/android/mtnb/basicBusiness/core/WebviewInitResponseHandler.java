/*
 * Takes the data carried by an init result, reads it as a WebViewCookie, and turns each filled
 * field into an HttpCookie handed to CookieUtils: city id, uuid, network, token and location. Each
 * builder returns null when its source field is empty, or for the city id when it still equals the
 * invalid marker, and each applies its own lifetime. Nothing is written when the result or the
 * converted data is null.
 */
package com.meituan.android.mtnb.basicBusiness.core;

import android.text.TextUtils;

import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractResponseHandler;
import com.meituan.android.mtnb.JsBridge;
import com.meituan.android.mtnb.util.CookieUtils;

import java.net.HttpCookie;

public class WebviewInitResponseHandler extends JsAbstractResponseHandler {

    public WebviewInitResponseHandler(JsBridge jsBridge) {
        super(jsBridge);
    }

    @Override
    public void onHanderResult(CommandResponse asyncResult) {

        if (asyncResult != null) {
            Object data = asyncResult.getData();
            // getDataInstance converts the raw result data into the cookie holder; a null here
            // skips all five cookies.
            WebViewCookie webViewCookie = getDataInstance(data, WebViewCookie.class);

            if (webViewCookie != null) {
                //下面的基本都是检测有效性做的cookie存储。

                CookieUtils.setCookie(getCiCookie(webViewCookie));
                // Cookies are set in a fixed order: city, uuid, network, token, location. Each
                // builder is independent, so a missing field affects only its own cookie.
                CookieUtils.setCookie(getUUIDCookie(webViewCookie));
                CookieUtils.setCookie(getNetworkCookie(webViewCookie));
                CookieUtils.setCookie(getTokenCookie(webViewCookie));
                CookieUtils.setCookie(getLocationCookie(webViewCookie));
            }
        }
    }


    /**
     * token
     */
    private HttpCookie getTokenCookie(WebViewCookie webViewCookie) {
        if (webViewCookie != null) {
            if (!TextUtils.isEmpty(webViewCookie.getToken())) {
                // The token cookie gets no max age, unlike the other four.
                return new HttpCookie("token", webViewCookie.getToken());
            }
        }
        return null;
    }

    /**
     * uuid
     */
    private HttpCookie getUUIDCookie(WebViewCookie webViewCookie) {
        if (webViewCookie != null) {
            if (!TextUtils.isEmpty(webViewCookie.getUuid())) {
                HttpCookie uuid = new HttpCookie("uuid", webViewCookie.getUuid());
                // 10 * 364 * 24 * 60 * 60 = 314,496,000 seconds, which still fits in an int.
                uuid.setMaxAge(10 * 364 * 24 * 60 * 60);
                return uuid;
            }
        }
        return null;

    }

    /**
     * 位置
     */
    private HttpCookie getLocationCookie(WebViewCookie webViewCookie) {
        if (webViewCookie != null) {
            if (!TextUtils.isEmpty(webViewCookie.getLat())) {
                // Only lat is checked for emptiness; the value joins lat, lon and time with
                // commas, e.g. lat "39.9", lon "116.3" and time "1000" give "39.9,116.3,1000".
                HttpCookie latlng = new HttpCookie("latlng", webViewCookie.getLat() + "," + webViewCookie.getLon() + "," + webViewCookie.getTime());
                // The location cookie lives 3600 seconds, one hour.
                latlng.setMaxAge(60 * 60L);
                return latlng;
            }
        }
        return null;
    }

    /**
     * 网络状态
     */
    private HttpCookie getNetworkCookie(WebViewCookie webViewCookie) {
        if (webViewCookie != null) {
            if (!TextUtils.isEmpty(webViewCookie.getNetwork())) {
                HttpCookie network = new HttpCookie("network", webViewCookie.getNetwork());
                // The network state cookie lives 86,400 seconds, one day.
                network.setMaxAge(24 * 60 * 60);
                return network;
            }
        }
        return null;
    }

    /**
     * 当前城市的cookie值
     */
    private HttpCookie getCiCookie(WebViewCookie webViewCookie) {
        if (webViewCookie != null) {
            // ci is a long compared against the int marker -1; any other value, including 0,
            // produces a cityid cookie.
            if (webViewCookie.getCi() != WebViewCookie.InvalidCi) {
                // Appending "" turns the long into its decimal text, e.g. 10 becomes "10".
                HttpCookie ci = new HttpCookie("cityid", webViewCookie.getCi() + "");
                ci.setMaxAge(10 * 364 * 24 * 60 * 60);
                return ci;
            }
        }
        return null;
    }

    public static class WebViewCookie {
        String uuid;
        /**
         * Marker for "no city"; being static, it is not part of each instance's state.
         */
        public static transient int InvalidCi = -1;
        String lon;
        String lat;
        String time;
        String network;
        /**
         * Starts at the marker, so an instance whose ci is never set yields no cityid cookie.
         */
        long ci = WebViewCookie.InvalidCi;
        String token;


        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getLon() {
            return lon;
        }

        public void setLon(String lon) {
            this.lon = lon;
        }

        public String getLat() {
            return lat;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getNetwork() {
            return network;
        }

        public void setNetwork(String network) {
            this.network = network;
        }

        public long getCi() {
            return ci;
        }

        public void setCi(long ci) {
            this.ci = ci;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
