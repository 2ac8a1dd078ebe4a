/*
 * Rewrites outgoing Apache HttpClient requests so their URLs carry a fixed set of tracking and
 * identity query parameters, adding only those the original URL lacks. process reads whether the
 * target host uses https, passes that to appendCommonParams, swaps in the rewritten URI and adds a
 * userid header. Values come from the shared AnalyseInfos and BaseConfig statics. Location, token
 * and phone number are added only for https requests, and only while httpsEnabled is on; that flag
 * is updated asynchronously by the HornManager subscription made in the constructor.
 */
package com.sankuai.meituan.common.net;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.meituan.android.base.BaseConfig;
import com.meituan.android.base.analyse.AnalyseInfos;
import com.meituan.android.base.util.UtmUtils;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.common.horn.HornManager;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

public class HttpParamsInterceptor implements HttpRequestInterceptor {

    private String phoneNumber;
    /**
     * Makes the phone lookup happen once; after that phoneNumber is reused even when the lookup
     * gave an empty string.
     */
    private boolean phoneNumberLoaded = false;
    final AnalyseInfos analyseInfo;
    private Context context;
    /**
     * Starts true so the https extras are sent before any remote value arrives; only the
     * HornManager callback changes it.
     */
    private boolean httpsEnabled = true;

    public HttpParamsInterceptor(Context context, AnalyseInfos analyseInfo) {
        super();
        this.analyseInfo = analyseInfo;
        // Keeps the application context rather than the caller's, and uses it for system services
        // and permission checks.
        this.context = context.getApplicationContext();
        subscribeHttpsToggle();
    }

    public void subscribeHttpsToggle() {
        if (context != null) {
            HornManager.init(context);
            Map<String, Object> values = new HashMap<>();
            // The city id is sent as a registration parameter; with no AnalyseInfos it is an empty
            // string.
            values.put("ci", analyseInfo != null ? String.valueOf(analyseInfo.cityId) : "");
            HornManager.register("network_https", new HornCallback() {
                @Override
                public void onChanged(boolean b, String s) {
                    //默认开关是开启的
                    httpsEnabled = true;
                    // Each update first resets to true, so the extras stay enabled when the
                    // payload is empty, malformed or lacks https_parameter_toggle, because
                    // getBoolean then throws.
                    if (b && !TextUtils.isEmpty(s)) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            httpsEnabled = jsonObject.getBoolean("https_parameter_toggle");
                        } catch (Throwable throwable) {
                            //异常说明Horn返回的数据结构不正确，无视
                        }
                    }
                }
            }, values);
        }
    }

    @Override
    public void process(final HttpRequest request, final HttpContext context) throws HttpException, IOException {
        // Requests whose context carries an analyse.skip attribute pass through untouched.
        if (context.getAttribute("analyse.skip") == null) {
            try {
                if (request instanceof RequestWrapper) {
                    Object targetHostObj = context.getAttribute("http.target_host");
                    boolean isSecure = false;

                    if (targetHostObj instanceof HttpHost) {
                        HttpHost httpHost = (HttpHost) targetHostObj;

                        // If the target host is missing or is not an HttpHost, the request counts
                        // as plain http and gets no https-only parameters.
                        isSecure = "https".equals(httpHost.getSchemeName());
                    }

                    RequestWrapper reqWrapper = (RequestWrapper) request;
                    URI newURI = new URI(appendCommonParams(reqWrapper.getURI().toASCIIString(), isSecure));
                    reqWrapper.setURI(newURI);

                    // With a zero user id, neither the header nor the userid query parameter is
                    // added.
                    if (analyseInfo.userId != 0) {
                        request.addHeader("userid", String.valueOf(analyseInfo.userId));
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Every check reads the original URI, so a value counts as present only if it was in
     * originUrl. A parameter that is present but empty counts as missing and gets a second copy;
     * for example, ?ci= becomes ?ci=&ci=10 for city 10.
     */
    public String appendCommonParams(String originUrl, boolean requiresToken) {
        Uri originUri = Uri.parse(originUrl);
        Uri.Builder builder = originUri.buildUpon();
        if (TextUtils.isEmpty(originUri.getQueryParameter("utm_source"))) {
            builder.appendQueryParameter("utm_source", BaseConfig.channel);
        }

        if (TextUtils.isEmpty(originUri.getQueryParameter("utm_medium"))) {
            builder.appendQueryParameter("utm_medium", "android");
        }

        if (TextUtils.isEmpty(originUri.getQueryParameter("utm_term"))) {
            builder.appendQueryParameter("utm_term", String.valueOf(BaseConfig.versionCode));
        }

        if (TextUtils.isEmpty(originUri.getQueryParameter("version_name"))) {
            builder.appendQueryParameter("version_name", BaseConfig.versionName);
        }

        if (TextUtils.isEmpty(originUri.getQueryParameter("utm_content"))) {
            builder.appendQueryParameter("utm_content", BaseConfig.deviceId);
        }

        if (TextUtils.isEmpty(originUri.getQueryParameter("utm_campaign"))) {
            builder.appendQueryParameter("utm_campaign", UtmUtils.buildCampaign(analyseInfo.campaign));
        }

        if (TextUtils.isEmpty(originUri.getQueryParameter("ci"))) {
            long cityId = analyseInfo.cityId;
            // A city id of zero or below is sent as an empty ci rather than left out.
            builder.appendQueryParameter("ci", cityId <= 0L ? "" : String.valueOf(cityId));
        }

        if (TextUtils.isEmpty(originUri.getQueryParameter("msid"))) {
            builder.appendQueryParameter("msid", analyseInfo.sessionId);
        }

        // Unlike the other parameters, uuid is skipped whenever its name appears at all, even with
        // an empty value. It is also not sent while BaseConfig.uuid is empty.
        if (!TextUtils.isEmpty(BaseConfig.uuid)
                && (TextUtils.isEmpty(originUri.getQueryParameter("uuid")) && !originUri.getQueryParameterNames().contains("uuid")
                )) {
            builder.appendQueryParameter("uuid", BaseConfig.uuid);
        }

        //https请求（有开关）追加位置、token和手机号
        if (requiresToken && httpsEnabled) {
            // With a null location, neither lat nor lng is added.
            Location location = analyseInfo.location;
            if (location != null) {
                if (TextUtils.isEmpty(originUri.getQueryParameter("lat"))) {
                    builder.appendQueryParameter("lat", String.valueOf(location.getLatitude()));
                }

                if (TextUtils.isEmpty(originUri.getQueryParameter("lng"))) {
                    builder.appendQueryParameter("lng", String.valueOf(location.getLongitude()));
                }
            }

            String token = analyseInfo.token;
            if (!TextUtils.isEmpty(token) && TextUtils.isEmpty(originUri.getQueryParameter("token"))) {
                builder.appendQueryParameter("token", token);
            }

            // The phone number is not sent for the market channel.
            if (!TextUtils.equals(BaseConfig.channel, "market")) {
                if (TextUtils.isEmpty(originUri.getQueryParameter("phoneNumber"))) {
                    // The flag is set after the load, so a failed lookup, stored as an empty
                    // string, is not retried.
                    if (!phoneNumberLoaded) {
                        loadPhoneNumber();
                        phoneNumberLoaded = true;
                    }

                    if (!TextUtils.isEmpty(phoneNumber)) {
                        builder.appendQueryParameter("phoneNumber", phoneNumber);
                    }
                }
            }
        }

        if (analyseInfo.userId != 0 && TextUtils.isEmpty(originUri.getQueryParameter("userid"))) {
            builder.appendQueryParameter("userid", String.valueOf(analyseInfo.userId));
        }

        return builder.toString();
    }

    /**
     * Leaves phoneNumber non-null on every path. It becomes an empty string when neither
     * READ_PHONE_STATE nor READ_SMS is granted (0 is PackageManager.PERMISSION_GRANTED), when
     * getLine1Number throws, or when it returns null.
     */
    private void loadPhoneNumber() {
        TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == 0
                || ContextCompat.checkSelfPermission(context, "android.permission.READ_SMS") == 0) {
            try {
                phoneNumber = phoneMgr.getLine1Number();
            } catch (Throwable throwable) {
                phoneNumber = null;
            }

            if (phoneNumber == null) {
                phoneNumber = "";
            }
        } else {
            phoneNumber = "";
        }
    }
}
