/*
 * Writes location diagnostics as JSON log entries under one tag and reports a numeric locate
 * status code to a monitoring service. logLocation records a finished fix. logLoadResult runs the
 * network, permission and location-service checks in that order, and each check writes its own
 * entry. It then adds a timeout test and writes a summary entry whose error_data joins the failure
 * messages with '/'. Only the first failing cause in that order picks the status code, so each
 * call to either public method sends one code. Every entry starts with the same tag, level and
 * datetime fields.
 */
package com.meituan.android.singleton;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.meituan.android.common.holmes.HolmesLogger;
import com.sankuai.meituan.common.net.NetMonitor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 把定位相关的信息记录到日志中
 */
class LocateLogger {

    /** 记录定位结果和耗时 */
    static void logLocation(Location location, long loadTime) {
        // The application is fetched up front but is used only for the status report at the end.
        Application application = ApplicationHolder.getApplication();
        String jsonData = null;
        JSONObject jsonObject = new JSONObject();
        try {
            // The "tag" field holds the current epoch time in milliseconds as a string, not a
            // fixed label; the log tag itself is TAG_LOCATE_TAG.
            jsonObject.put("tag", getTimestampMillis());
            jsonObject.put("level", LEVEL_INFO);
            jsonObject.put("datetime", getCurrentDateTime());
            // With a null location, only tag, level, datetime and load_time are written.
            if (location != null) {
                // Latitude and longitude go into one comma-joined string using Java's default
                // double formatting, such as "39.9,116.4".
                jsonObject.put("location", location.getLatitude() + "," + location.getLongitude());
                jsonObject.put("locate_type", location.getProvider());
                jsonObject.put("accuracy", location.getAccuracy());
            }
            jsonObject.put("load_time", loadTime);
            // If any put throws, jsonData stays null and no entry is written.
            jsonData = jsonObject.toString();
        } catch (Exception e) {
        }
        // Logging is skipped only when the JSON could not be built; the 13001 status report after
        // it is sent on every call, with or without a location.
        if (jsonData != null) {
            HolmesLogger.log(TAG_LOCATE_TAG, jsonData);
        }

        //通知状态服务
        reportLocateStatus(application, 13001);
    }

    /** 统计定位问题的原因并记录到日志中 */
    static void logLoadResult(long loadTime) {

        // Runs three diagnostic checks and a timeout test, and each appends its message to
        // loadErrorSb with '/' between messages.
        Application application = ApplicationHolder.getApplication();

        // 分别统计权限、网络和服务等原因
        StringBuilder loadErrorSb = new StringBuilder();
        // Becomes true once a status code has been sent, so later causes still extend the error
        // text but send no further code. The priority is network 13012, then permissions 13011,
        // then location service 13014, then timeout 13010, and 13013 when none apply.
        boolean shouldReportLocateWeek = false;
        // Each describe call writes its own JSON entry before returning, and returns null or an
        // empty string when its check passes, which TextUtils.isEmpty treats as no error.
        String error = describeNetworkAvailability(application);
        if (!TextUtils.isEmpty(error)) {
            // The builder is still empty at this point, so no separator is added before the first
            // message.
            if (loadErrorSb.length() > 0) {
                loadErrorSb.append("/");
            }
            loadErrorSb.append(error);

            //通知状态服务: 网络不可用
            reportLocateStatus(application, 13012);
            shouldReportLocateWeek = true;
        }
        // The permission text can itself hold several '/'-joined failures, e.g. error_data
        // "network not available/ACCESS_FINE_LOCATION failed/READ_PHONE_STATE failed".
        error = describePermissions(application);
        if (!TextUtils.isEmpty(error)) {
            if (loadErrorSb.length() > 0) {
                loadErrorSb.append("/");
            }
            loadErrorSb.append(error);

            //通知状态服务: 无定位权限
            if (!shouldReportLocateWeek) {
                // This code is sent only when the network check passed.
                reportLocateStatus(application, 13011);
                shouldReportLocateWeek = true;
            }
        }
        error = describeLocationService(application);
        if (!TextUtils.isEmpty(error)) {
            if (loadErrorSb.length() > 0) {
                loadErrorSb.append("/");
            }
            loadErrorSb.append(error);

            //通知状态服务：定位服务不可用
            if (!shouldReportLocateWeek) {
                // This code is sent only when the network and permission checks both passed.
                reportLocateStatus(application, 13014);
                shouldReportLocateWeek = true;
            }
        }

        // 如果超过预设的timeout时间10s，也算作timeout
        if (loadTime >= 10000L) {
            // The bound is inclusive: a loadTime of 10000 counts as a timeout, 9999 does not. For
            // example, if all checks pass and loadTime is 12000, error_data is "timeout" and 13010
            // is sent.
            if (loadErrorSb.length() > 0) {
                loadErrorSb.append("/");
            }
            loadErrorSb.append("timeout");

            if (!shouldReportLocateWeek) {
                //通知状态服务: 超时
                reportLocateStatus(application, 13010);
                shouldReportLocateWeek = true;
            }
        }

        // The flag is still false only when no check failed and loadTime is under 10000. For
        // example, 3000 ms with network, permissions and providers all available sends 13013.
        if (!shouldReportLocateWeek) {
            //通知状态服务: 未发现原因
            reportLocateStatus(application, 13013);
        }

        String jsonData = null;
        String loadError = loadErrorSb.toString();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tag", getTimestampMillis());
            jsonObject.put("level", LEVEL_INFO);
            jsonObject.put("datetime", getCurrentDateTime());
            jsonObject.put("load_time", loadTime);
            // When no cause was found, error_data is left out entirely rather than written as an
            // empty string.
            if (!TextUtils.isEmpty(loadError)) {
                jsonObject.put("error_data", loadError);
            }
            jsonData = jsonObject.toString();
        } catch (Exception e) {
        }
        if (jsonData != null) {
            HolmesLogger.log(TAG_LOCATE_TAG, jsonData);
        }
    }


    /**
     * Sends code as the fifth argument of the monitor's pv call under the key "locate_status";
     * every other numeric argument is zero.
     */
    private static void reportLocateStatus(Context context, int code) {
        NetMonitor.getInstance(context).pv(0L, "locate_status", 0, 0, code, 0, 0, 0);
    }

    /** 记录权限 */
    private static String describePermissions(Context context) {
        // Collects the failure messages of the four permission checks, joined with '/', and
        // returns them; the result is empty when all four are granted.
        StringBuilder sb = new StringBuilder();

        String jsonData = null;
        JSONObject jsonObject = new JSONObject();
        JSONObject permissionJsonObject = new JSONObject();

        try {
            jsonObject.put("tag", getTimestampMillis());
            jsonObject.put("level", LEVEL_INFO);
            jsonObject.put("datetime", getCurrentDateTime());

            // checkPermission returns {"1" or "0", failure message or null}; index 0 goes into the
            // JSON and index 1 into the returned text.
            String[] status = checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (!TextUtils.isEmpty(status[1])) {
                sb.append(status[1]);
            }
            permissionJsonObject.put("ACCESS_COARSE_LOCATION", status[0]);
            status = checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
            if (!TextUtils.isEmpty(status[1])) {
                if (sb.length() > 0) {
                    sb.append("/");
                }
                sb.append(status[1]);
            }
            permissionJsonObject.put("ACCESS_FINE_LOCATION", status[0]);
            status = checkPermission(context, Manifest.permission.ACCESS_WIFI_STATE);
            if (!TextUtils.isEmpty(status[1])) {
                if (sb.length() > 0) {
                    sb.append("/");
                }
                sb.append(status[1]);
            }
            permissionJsonObject.put("ACCESS_WIFI_STATE", status[0]);
            status = checkPermission(context, Manifest.permission.READ_PHONE_STATE);
            if (!TextUtils.isEmpty(status[1])) {
                if (sb.length() > 0) {
                    sb.append("/");
                }
                sb.append(status[1]);
            }
            permissionJsonObject.put("READ_PHONE_STATE", status[0]);
            // The per-permission flags are nested under the key "permssions", spelled as written,
            // e.g. {"ACCESS_COARSE_LOCATION":"0","ACCESS_FINE_LOCATION":"1",...}.
            jsonObject.put("permssions", permissionJsonObject);
            jsonData = jsonObject.toString();
        } catch (Exception e) {
        }
        if (jsonData != null) {
            HolmesLogger.log(TAG_LOCATE_TAG, jsonData);
        }
        // The text is returned even if building the JSON failed, and then holds whatever messages
        // were appended before the failure.
        return sb.toString();
    }

    /** 记录 locate service 信息 */
    private static String describeLocationService(Context context) {
        // status[0] is "1" or "0" for provider availability and status[1] is the message or null;
        // only the flag is logged and only the message is returned.
        String[] status = getLocationProviderStatus(context);

        String jsonData = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tag", getTimestampMillis());
            jsonObject.put("level", LEVEL_INFO);
            jsonObject.put("datetime", getCurrentDateTime());
            jsonObject.put("locationInfo", status[0]);
            jsonData = jsonObject.toString();
        } catch (Exception e) {
        }
        if (jsonData != null) {
            HolmesLogger.log(TAG_LOCATE_TAG, jsonData);
        }

        return status[1];
    }

    /** 记录网络情况 */
    private static String describeNetworkAvailability(Context context) {
        // networkInfo has the same {flag, message} shape; the entry also records the connection
        // type from getNetworkType, which reads the active network a second time.
        String[] networkInfo = getNetworkAvailability(context);

        String jsonData = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tag", getTimestampMillis());
            jsonObject.put("level", LEVEL_INFO);
            jsonObject.put("datetime", getCurrentDateTime());
            jsonObject.put("networkType", getNetworkType(context));
            jsonObject.put("networkStatus", networkInfo[0]);
            jsonData = jsonObject.toString();
        } catch (Exception e) {
        }
        if (jsonData != null) {
            HolmesLogger.log(TAG_LOCATE_TAG, jsonData);
        }

        return networkInfo[1];
    }

    /**
     * A new SimpleDateFormat is made per call because that class is not thread-safe to share. The
     * pattern puts milliseconds after a colon, as in 12:30:05:123.
     */
    private static String getCurrentDateTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault());
        return format.format(new Date());
    }

    private static String getTimestampMillis() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * 检测权限
     */
    private static String[] checkPermission(Context context, String permission) {
        // res[1] stays null when the permission is granted, and also for a denied permission other
        // than the four named below.
        String[] res = new String[2];
        boolean result;
        // From Android M the context's checkSelfPermission is used; older releases check against
        // this process's own pid and uid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            result = context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
        }
        res[0] = result ? "1" : "0";
        if (!result) {
            if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
                res[1] = "ACCESS_COARSE_LOCATION failed";
            } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                res[1] = "ACCESS_FINE_LOCATION failed";
            } else if (Manifest.permission.ACCESS_WIFI_STATE.equals(permission)) {
                res[1] = "ACCESS_WIFI_STATE failed";
            } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                res[1] = "READ_PHONE_STATE failed";
            }
        }
        return res;
    }

    /**
     * 检测定位服务是否可用
     */
    private static String[] getLocationProviderStatus(Context context) {
        // 判断GPS或网络定位是否开启
        String[] res = new String[2];
        // Location counts as available if either the GPS or the network provider is enabled, so a
        // device with only network location on yields "1".
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean accessible = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!accessible) {
            res[1] = "locate service not available";
        }
        res[0] = accessible ? "1" : "0";
        return res;
    }

    /**
     * 检测网络是否联通
     */
    private static String[] getNetworkAvailability(Context context) {
        String[] res = new String[2];
        boolean connected = false;
        // A null context counts as not connected. This check uses isAvailable, while
        // getNetworkType requires isConnected, so the two can disagree.
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null) {
                connected = activeNetInfo.isAvailable();
            }
        }
        if (!connected) {
            res[1] = "network not available";
        }
        res[0] = connected ? "1" : "0";
        return res;
    }

    /**
     * Returns "wifi", "3g", "4g" or a raw subtype name. It returns "none" when there is no
     * connected active network or the network is neither Wi-Fi nor mobile.
     */
    private static String getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                String subtypeName = networkInfo.getSubtypeName();
                int networkType = networkInfo.getSubtype();
                // Every case from GPRS through HSPAP falls through to the single return "3g", so
                // the subtypes marked 2G and 3.5G also report "3g".
                switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        // 2G
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        // 3G
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        // 3.5G
                        return "3g";
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "4g";
                    default:
                        // Subtypes not listed are matched by name, ignoring case; e.g. a subtype
                        // named "td-scdma" gives "3g", and any other name is returned as it
                        // stands.
                        if (subtypeName.equalsIgnoreCase("TD-SCDMA")
                                || subtypeName.equalsIgnoreCase("WCDMA")
                                || subtypeName.equalsIgnoreCase("CDMA2000")) {
                            return "3g";
                        } else {
                            return subtypeName;
                        }
                }
            }
        }
        return "none";
    }

    /**
     * Log tag shared by every entry this class writes.
     */
    private static final String TAG_LOCATE_TAG = "locateTag";
    private static final String LEVEL_INFO = "info";
}
