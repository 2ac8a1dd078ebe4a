/*
 * Holds process-wide static configuration for the app: build version, display metrics, network and
 * SIM details, tracking identifiers and preference-backed modes. init fills most fields in one
 * pass. It opens the devmode preferences, copies the version from BuildFlags, reads display
 * metrics, and reads network state, which also pushes a numeric network type to the MainBoard
 * singleton. It then stores the given device id and push token and records the cold boot time. All
 * fields are plain mutable statics with no synchronization, so readers see whatever init or the
 * last setter wrote. getDisplayVersionName, getNetwork and dp2px give meaningful results only
 * after init has run.
 */
package com.meituan.android.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dianping.mainboard.MainBoard;
import com.sankuai.meituan.BuildFlags;

public class BaseConfig {

    public static final String KEY_DEVMODE = "devmode";

    /**
     * Millisecond durations; the trailing l keeps the product long, so ONE_DAY is 86,400,000.
     */
    public static final long ONE_DAY = 24 * 60 * 60 * 1000l;
    public static final long ONE_HOUR = 60 * 60 * 1000l;
    public static final long ONE_MINUTE = 60 * 1000l;

    public static final String PREF_SMS_MODE = "sms_mode";

    public static final boolean USE_SPDY = false;
    public static final boolean USE_HTTP_APACHE = false;
    public static final boolean USE_HTTP_OKHTTP = true;

    /** 未知来源渠道 */
    public static final String UNDEFINED_CHANNEL = "meituaninternaltest";


    public static final int PAGE_LIMIT = 20;
    public static final int MODE_NO_NEED_VERIFY = 2;  // 免验证

    /** 来源 */
    public static String entrance;

    /**
     * Starts at "0", the same value as STID_NON, which setStid also falls back to.
     */
    public static String stid = "0";

    public static String ctPoi = "0";

    /** UUID */
    public static String uuid = "";

    public static String ste = "";

    /** 设备 */
    public static String deviceId = "000000000000000";


    public static final String SAMSUNG_MAEKET_CHANNEL = "samsung";

    /** 打开方式 */
    public static String launch = "group";

    public static String pushToken;

    public static String pushId= "";

    public static String os;

    /** 来源渠道 */
    public static String channel;
    public static String subChannel;

    public static String versionName;

    /** build version.*/
    public static int versionCode;

    public static String buildTime = "";

    public static String mac;

    public static int width, height;
    public static float density;
    public static int densityDpi;

    public static String iccid, imsi;
    public static String networkType, networkSubtype, networkOperator;

    /**
     * Stays -1 until init stamps it with the wall-clock time of that call.
     */
    public static long appColdBootTime = -1L;

    public static final String STID_NON = "0";

    public static boolean showSmartPhone = false;

    /** map可用标志, true可用，android sdk >= 9 */
    public static boolean isMapValid = true;

    private static String ARM = "arm";

    /**
     * Callers should run this before reading the static fields. The passed deviceId replaces the
     * field's default. isMapValid ends up true only on SDK level 9 (Gingerbread) or newer.
     */
    public static void init(final Context context, final String deviceId, final String pushToken) {
        devmodePreferences = context.getSharedPreferences(KEY_DEVMODE, Context.MODE_PRIVATE);
        versionName = BuildFlags.versionName;
        versionCode = BuildFlags.versionCode;
        initDisplay(context);
        initNetwork(context);
        BaseConfig.deviceId = deviceId;
        initTelephonyManagerAfterCheckPermission(context);
        BaseConfig.pushToken = pushToken;
        BaseConfig.os = Build.VERSION.RELEASE;
        appColdBootTime = System.currentTimeMillis();
        isMapValid = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * Reads the SIM serial and subscriber id only when READ_PHONE_STATE is granted; otherwise
     * iccid and imsi keep their earlier values, which start as null. Any exception, including one
     * from a null manager, is swallowed.
     */
    private static void initTelephonyManagerAfterCheckPermission(final Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                BaseConfig.iccid = telephonyManager.getSimSerialNumber();
                BaseConfig.imsi = telephonyManager.getSubscriberId();
            }
        } catch (Exception e) {
        }
    }

    /**
     * May be called again later to refresh the network fields. When there is no active network or
     * the lookup throws, networkInfo stays null, type and subtype become empty strings, and
     * MainBoard receives 0.
     */
    public static void initNetwork(Context context) {
        NetworkInfo networkInfo = null;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            try {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            } catch (Throwable e) {
                /* catch all exceptions */
            }
        }

        setMainBoardNetWorkParams(networkInfo, context);
        BaseConfig.networkType = (networkInfo == null ? "" : networkInfo.getTypeName());
        BaseConfig.networkSubtype = networkInfo == null ? "" : networkInfo.getSubtypeName();
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try {
                BaseConfig.networkOperator = tm.getNetworkOperatorName();
            } catch (Throwable throwable) {
                BaseConfig.networkOperator = "";
            }
        } else {
            BaseConfig.networkOperator = "";
        }
    }

    /**
     * Maps the connection to a code: 1 for Wi-Fi, 3 for 2G-class radios, 4 for 3G-class, 5 for
     * LTE. It stays 0 with no network, with a missing telephony manager, or with an unlisted
     * mobile radio type; 2 is never produced.
     */
    private static void setMainBoardNetWorkParams(NetworkInfo networkInfo, Context context) {
        int netType = 0;
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            netType = 1;

        } else if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // Example: a mobile connection on NETWORK_TYPE_HSDPA matches the second group and
                // sets 4.
                switch (tm.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        netType = 3;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        netType = 4;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        netType = 5;
                        break;
                    default:
                        break;
                }
            }
        }
        MainBoard.getInstance().setNetworkType(netType);
    }

    /**
     * Null or empty input falls back to STID_NON, so the field is never left empty by this call.
     */
    public static void setStid(String stid) {
        if (TextUtils.isEmpty(stid)) {
            BaseConfig.stid = STID_NON;
        } else {
            BaseConfig.stid = stid;
        }
    }

    /**
     * Uses the same STID_NON fallback as setStid, so a null or empty ctPoi becomes "0".
     */
    public static void setCtPoi(String ctPoi) {
        if (TextUtils.isEmpty(ctPoi)) {
            BaseConfig.ctPoi = STID_NON;
        } else {
            BaseConfig.ctPoi = ctPoi;
        }
    }

    public static void configureUUID(String uuid) {
        BaseConfig.uuid = uuid;
    }

    /**
     * Updates both the local field and the MainBoard copy so the two stay in step.
     */
    public static void updatePushToken(String pushToken) {
        BaseConfig.pushToken = pushToken;
        MainBoard.getInstance().setPushToken(pushToken);
    }

    public static String getDisplayVersionName() {
        // Example: versionName "9.1" with versionCode 412 gives "9.1-b412".
        return versionName + "-b" + versionCode;
    }

    public static String getBuildTime() {
        return buildTime;
    }


    private static SharedPreferences devmodePreferences;
    /**
     * Guards initDisplay so metrics are read once unless a forced call clears it.
     */
    private static boolean displayInited = false;

    /**
     * For mobile connections it prefers the subtype: type "MOBILE" with subtype "LTE" returns
     * "LTE", and an empty subtype returns "MOBILE". Other types come back unchanged, and it
     * returns an empty string when no network was found.
     */
    public static String getNetwork() {
        /** 网络状态 */
        String network = BaseConfig.networkType;
        if ("MOBILE".equals(network)) {
            network = TextUtils.isEmpty(BaseConfig.networkSubtype) ? BaseConfig.networkType
                    : BaseConfig.networkSubtype;
        }
        return network;
    }

    /**
     * Reads from the "status" preferences file, not the devmode one, and returns 0 when unset;
     * MODE_NO_NEED_VERIFY is the value 2.
     */
    public static int getMode(final Context context) {
        SharedPreferences sp = context.getSharedPreferences("status", Context.MODE_PRIVATE);
        return sp.getInt(PREF_SMS_MODE, 0);
    }

    /**
     * Strips colons, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff". A null result leaves mac
     * unchanged.
     */
    public static void initMacAddress(Context context){
        String macAddress = com.meituan.android.base.util.MacAddressUtils.getMacAddress(context);
        if(macAddress != null){
            mac = macAddress.replaceAll(":", "");
        }
    }

    /**
     * Passing true clears the flag so the following call re-reads the metrics.
     */
    public static void initDisplay(Context context, boolean forced) {
        if (forced) {
            BaseConfig.displayInited = false;
        }
        initDisplay(context);
    }

    public static void initDisplay(Context context) {
        // Skipped when resources are null; the flag then stays false so a later call can retry.
        if (!displayInited && context.getResources() != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            BaseConfig.width = dm.widthPixels;
            BaseConfig.height = dm.heightPixels;
            BaseConfig.density = dm.density;
            BaseConfig.densityDpi = dm.densityDpi;

            displayInited = true;
        }
    }

    /**
     * The cast truncates toward zero: with density 1.5, 15 dp gives 22 px. Before initDisplay has
     * run, density is 0, so every result is 0.
     */
    public static int dp2px(int dp) {
        return (int) (dp * density);
    }

    /**
     * Writes three extras onto the caller's intent; the design argument is stored under the key
     * "status".
     */
    public static void buildIntent(Intent intent, long orderId, int design, int scene) {
        intent.putExtra("orderId", orderId);
        intent.putExtra("status", design);
        intent.putExtra("scene", scene);
    }
}
