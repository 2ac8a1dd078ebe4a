/*
 * Collects identifying details of the device and app, builds a request user-agent string, and
 * reads and writes small string values in app preferences. Several getters cache their result in
 * static fields on first use, so later calls return the same value for the life of the process.
 * getImei also persists the id in a cache file keyed by a build fingerprint, and getMacAddress
 * persists its value in the package-named preferences. getUserAgent depends on getAppVersion and
 * getModel. The token, user, push-token and pref helpers all share one preferences file.
 */
package com.calmeren.mtzp.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dianping.util.PermissionUtil;
import com.calmeren.mtzp.init.ZPApplication;
import com.meituan.android.common.unionid.oneid.util.NetworkUtils;
import com.meituan.android.walle.WalleChannelReader;
import com.meituan.uuid.GetUUID;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device utilities
 */
public class DeviceInfo {
    /**
     * Null until getImei first runs; afterwards it holds either a validated id or the fixed
     * fallback, so it is never null again.
     */
    private static String imei;
    /**
     * Null means not yet computed; getModel fills it once from the sanitized model name.
     */
    private static String model;
    private static String versionName = "";
    /**
     * Empty means not yet resolved, so getMacAddress repeats its lookup on every call while it
     * stays empty.
     */
    private static String macAddress = "" ;
    private static String userAgent = "";
    private DeviceInfo() {}

    /**
     * Keeps ASCII letters, digits and . _ - /, turns spaces into underscores and drops every other
     * character. For example, "Pixel 4 (XL)" becomes "Pixel_4_XL".
     */
    private static String sanitize(String src) {
        StringBuilder sb = new StringBuilder();
        char[] chars = src.toCharArray();

        for (char ch: chars) {
            if (ch >= 'a' && ch <= 'z') {
                sb.append(ch);
            } else if (ch >= 'A' && ch <= 'Z') {
                sb.append(ch);
            } else if (ch >= '0' && ch <= '9') {
                sb.append(ch);
            } else if (ch == '.' || ch == '_' || ch == '-' || ch == '/') {
                sb.append(ch);
            } else if (ch == ' ') {
                sb.append('_');
            }
        }

        return sb.toString();
    }





    /**
     * Resolves the id once per process. It reuses the cache file only when the stored build
     * fingerprint matches the current one; otherwise it queries the telephony service, validates
     * the result, and then rewrites or deletes the cache file.
     */
    public static String getImei() {
        if (imei == null) {
            // The fingerprint is capped at 64 chars and stripped of newlines, because newlines
            // separate the fields in the cache file.
            String buildInfo = Build.VERSION.RELEASE + ";" + Build.MODEL + ";" + Build.BRAND;
            if (buildInfo.length() > 64) buildInfo = buildInfo.substring(0, 64);
            if (buildInfo.indexOf('\n') >= 0) buildInfo = buildInfo.replace('\n', ' ');

            // read cache
            String cachedBuild = null;
            String cachedImei = null;
            try {
                File file = new File(ZPApplication.getAppContext().getCacheDir(), "cached_imei");
                FileInputStream fis = new FileInputStream(file);

                byte[] buf = new byte[1024];
                int numRead;
                try {
                    numRead = fis.read(buf);
                } finally {
                    fis.close();
                }

                // The cache layout is "fingerprint\nid\n". Any read or parse failure, such as a
                // missing file or a missing newline, lands in the catch and leaves both values
                // null.
                String value = new String(buf, 0, numRead, "UTF-8");
                int p1 = value.indexOf('\n');

                cachedBuild = value.substring(0, p1);
                int p2 = value.indexOf('\n', p1 + 1);
                cachedImei = value.substring(p1 + 1, p2);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // A changed OS release, model or brand makes the fingerprints differ, so the cached id
            // is ignored.
            if (
                    buildInfo.equals(cachedBuild)) {
                imei = cachedImei;
            } else {
                imei = null;
            }

            if (imei == null) {
                try {
                    TelephonyManager tm = (TelephonyManager)
                            ZPApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
                    // Without READ_PHONE_STATE the id stays null and the fallback below is used.
                    if (PermissionUtil.hasPermission(ZPApplication.getInstance(), Manifest.permission.READ_PHONE_STATE)) {
                        imei = tm.getDeviceId();
                    }

                    if (imei != null) {
                        // ids shorter than 8 chars or made of one repeated char are treated as invalid
                        if (imei.length() >= 8) {
                            char firstChar = imei.charAt(0);
                            boolean ok = true;
                            int len = imei.length();
                            for (int i = 0; i < len; i++) {
                                char currChar = imei.charAt(i);
                                if (firstChar != currChar) {
                                    ok = false;
                                    break;
                                }
                            }

                            if (ok)
                                imei = null;
                        } else {
                            imei = null;
                        }
                    }
                } catch (Exception ex) {
                }

                if (imei != null) {
                    try {
                        File file = new File(ZPApplication.getAppContext().getCacheDir(), "cached_imei");
                        FileOutputStream fos = new FileOutputStream(file);

                        String data = buildInfo + "\n" + imei + "\n";

                        try {
                            fos.write(data.getBytes("UTF-8"));
                        } finally {
                            fos.close();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // Removes any earlier entry so a later process does not pick up an id that
                    // failed this lookup.
                    File file = new File(ZPApplication.getAppContext().getCacheDir(), "cached_imei");
                    file.delete();
                }
            }

            // Setting a non-null value here means later calls skip the whole lookup, including the
            // file and telephony access.
            if (imei == null) imei = "00000000000000";
        }
        return imei;
    }


    public static String getModel() {
        if (model == null) {
            model = sanitize(Build.MODEL);
        }
        return model;
    }


    /**
     * Checks the package-named preferences first, then asks the network utility, and stores any
     * value it finds. An empty result is not cached, so the lookup runs again on the next call.
     */
    public static String getMacAddress() {
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = ZPApplication.getAppContext()
                    .getSharedPreferences(ZPApplication.getAppContext().getPackageName(), Context.MODE_PRIVATE)
                    .getString("dpwifimac", "");
        }

        if (TextUtils.isEmpty(macAddress)) {
            macAddress = NetworkUtils.mac(ZPApplication.getAppContext());
            if (!TextUtils.isEmpty(macAddress)) {
                SharedPreferences sharedPreferences = ZPApplication.getAppContext()
                        .getSharedPreferences(ZPApplication.getAppContext().getPackageName(), Context.MODE_PRIVATE);

                // Newlines are stripped before the value is stored and returned, so the saved
                // preference holds a single line.
                macAddress = macAddress.replace("\n", "");
                sharedPreferences.edit().putString("dpwifimac", macAddress).apply();
            }
        }

        return macAddress;
    }


    /**
     * Built once, for example "MApi 1.2 (com.calmeren.mtzp 4.3.1 Pixel_4; Android 13)". An empty
     * field means not yet built.
     */
    public static String getUserAgent() {
        if (TextUtils.isEmpty(userAgent)) {

            StringBuilder sb = new StringBuilder();
            sb.append("MApi 1.2 (");
            Context context = ZPApplication.getAppContext();
            if (context != null) {
                sb.append(context.getPackageName());
            } else {
                sb.append("com.calmeren.mtzp");
            }
            sb.append(" ").append(getAppVersion());

            // If building the model part throws, the user agent falls back to a fixed string that
            // uses a different package name and "null null" in place of the model.
            try {
                sb.append(" ").append(getModel());
                sb.append("; Android ").append(Build.VERSION.RELEASE).append(")");
                userAgent = sb.toString();
            } catch (Exception e) {
                userAgent = "MApi 1.2 (com.dianping.v1 " + DeviceInfo.getAppVersion() + " null null; Android " + Build.VERSION.RELEASE + ")";
            }
        }

        return userAgent;
    }


    public static String getUuid() {
        return GetUUID.getInstance().getUUID(ZPApplication.getInstance());
    }

    /**
     * Reads the channel embedded in the installed package. An empty value or the literal "null"
     * maps to the default "mtzp".
     */
    public static String getChannel() {
        String channel = WalleChannelReader.getChannel(ZPApplication.getAppContext());
        if (TextUtils.isEmpty(channel) || channel.equals("null")) {
            channel = "mtzp";
        }

        return channel;
    }

    /**
     * Collects every installed package name and then checks membership. A null package list gives
     * false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        List<PackageInfo> packageInfos = context.getPackageManager()
                .getInstalledPackages(0);
        List<String> pNames = new ArrayList<>();
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                pNames.add(packName);
            }
        }
        return pNames.contains(packageName);
    }

    public static String getAppVersion() {
        return "4.3.1";
    }

    /**
     * Returns null when the stored "tokenInfo" value is missing or not valid JSON, because the
     * parse exception is swallowed, so callers must null-check.
     */
    public static JSONObject getTokenInfo(Context context) {
        JSONObject jsonObject = null;
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("picasso_pref_mtzp", Context.MODE_PRIVATE);
            String tokenInfo = sharedPreferences.getString("tokenInfo", "");
            jsonObject = new JSONObject(tokenInfo);
        } catch (JSONException e) {
        }

        return jsonObject;
    }

    /**
     * Same contract as getTokenInfo but for the "user" entry: returns null on a missing value or
     * invalid JSON.
     */
    public static JSONObject getUser(Context context) {
        JSONObject jsonObject = null;
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("picasso_pref_mtzp", Context.MODE_PRIVATE);
            String uInfo = sharedPreferences.getString("user", "");
            jsonObject = new JSONObject(uInfo);
        } catch (JSONException e) {
        }

        return jsonObject;
    }

    /**
     * Returns "" when the user entry is missing or unparsable, or when it lacks an "id" key, since
     * getString throws JSONException in that case.
     */
    public static String getUserId() {
        String userId = "";
        try {
            SharedPreferences sharedPreferences = ZPApplication.getAppContext().getSharedPreferences("picasso_pref_mtzp", Context.MODE_PRIVATE);
            String uInfo = sharedPreferences.getString("user", "");
            JSONObject jsonObject = new JSONObject(uInfo);
            userId = jsonObject.getString("id");
        } catch (JSONException e) {
        }

        return userId;
    }

    /**
     * apply writes asynchronously on Gingerbread and later; commit writes synchronously on older
     * releases.
     */
    public static void savePushToken(String token) {
        SharedPreferences sharedPreferences = ZPApplication.getAppContext().getSharedPreferences("picasso_pref_mtzp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("push-token", token);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * Uses the same write path as savePushToken, but for any key in the shared preferences file.
     */
    public static void putPref(String key, String val) {
        SharedPreferences sharedPreferences = ZPApplication.getAppContext().getSharedPreferences("picasso_pref_mtzp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, val);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public static String getPref(String key) {
        SharedPreferences sharedPreferences = ZPApplication.getAppContext().getSharedPreferences("picasso_pref_mtzp", Context.MODE_PRIVATE);
        // A missing key yields "" rather than null.
        return sharedPreferences.getString(key, "");
    }
}
