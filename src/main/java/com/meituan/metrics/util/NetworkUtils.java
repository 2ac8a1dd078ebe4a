/*
 * Reports the active network as a display label or a short description, samples this app's sent
 * and received byte counters, and gzips strings. getNetworkTypeName relies on getNetworkTypeCode,
 * which turns connection state and the raw mobile network type into a small set of codes. Failures
 * inside the network lookups are swallowed and surface as an unknown or unavailable result.
 * Traffic sampling reports failure with -1 counters, and compression reports it with a null
 * result.
 */
package com.meituan.metrics.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class NetworkUtils {
    public static String getNetworkTypeName(Context context) {
        // Codes from getNetworkTypeCode map to labels, and 0 shares its label with any unexpected
        // code.
        switch (getNetworkTypeCode(context.getApplicationContext())) {
            case -101:
                return "Wi-Fi";
            case -1:
                return "无";
            case 0:
                return "未知";
            case 1:
                return "2G";
            case 2:
                return "3G";
            case 3:
                return "4G";
            default:
                return "未知";
        }
    }

    // Returns -101 for Wi-Fi, -1 for no network, 1/2/3 for 2G/3G/4G and 0 otherwise.
    private static int getNetworkTypeCode(Context context) {
        int networkType = 0;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
            NetworkInfo activeNetworkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
            // Counts as no network unless an active network is both available and connected.
            if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable() || !activeNetworkInfo.isConnected()) {
                networkType = -1;
            } else {
                int type = activeNetworkInfo.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    networkType = -101;
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
                    // A missing TelephonyManager is reported as -1, the same code as no
                    // connection.
                    networkType = telephonyManager != null ? telephonyManager.getNetworkType() : -1;
                } else {
                    networkType = 0;
                }
            }
        } catch (Throwable t) {
        }
        // Raw mobile type codes fall into three groups that getNetworkTypeName labels 2G, 3G and
        // 4G: 13 returns 3, 15 returns 2, and an unlisted code such as 20 falls to 0.
        switch (networkType) {
            case -101:
                return -101;
            case -1:
                return -1;
            case 0:
                return 0;
            case 1:
            case 2:
            case 4:
            case 7:
            case 11:
                return 1;
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
                return 2;
            case 13:
                return 3;
            default:
                return 0;
        }
    }

    public static String getNetworkDescription(Context context) {
        try {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getApplicationContext().getSystemService("connectivity")).getActiveNetworkInfo();
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected() || !activeNetworkInfo.isAvailable()) {
                return "Unavailable";
            }
            int type = activeNetworkInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                return "WiFi";
            }
            if (type != ConnectivityManager.TYPE_MOBILE) {
                return "Unknown";
            }
            // For a mobile connection, the raw telephony network type code is returned as a
            // decimal string, such as "13".
            int networkType = ((TelephonyManager) context.getApplicationContext().getSystemService("phone")).getNetworkType();
            return "" + networkType;
        } catch (Throwable t) {
        }
        // Reached only when a lookup threw, including a null system service.
        return "Unknown";
    }

    public static TrafficInfo getTrafficSnapshot() {
        try {
            int myUid = android.os.Process.myUid();
            // Counters belong to this app's uid; any exception yields -1 in both fields, which
            // TrafficInfo.isValid rejects.
            return new TrafficInfo(TrafficStats.getUidTxBytes(myUid), TrafficStats.getUidRxBytes(myUid));
        } catch (Exception e) {
            return new TrafficInfo(-1, -1);
        }
    }

    public static byte[] gzipCompress(String str) {
        byte[] bArr = null;
        // Null or empty input returns null without compressing.
        if (!TextUtils.isEmpty(str)) {
            GZIPOutputStream gZIPOutputStream = null;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            try {
                gZIPOutputStream = new GZIPOutputStream(byteArrayOutputStream);
                gZIPOutputStream.write(str.getBytes("UTF-8"));
                gZIPOutputStream.flush();
                byteArrayOutputStream.close();
                // Closing the GZIP stream writes its trailer into the buffer before toByteArray
                // reads it, so the result is a complete gzip stream; closing a
                // ByteArrayOutputStream has no effect.
                gZIPOutputStream.close();
                bArr = byteArrayOutputStream.toByteArray();
            } catch (IOException e) {
            } finally {
                // Closes again on every path, and an IOException during compression leaves the
                // result null.
                try {
                    if (byteArrayOutputStream != null) {
                        byteArrayOutputStream.close();
                    }
                    if (gZIPOutputStream != null) {
                        gZIPOutputStream.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        return bArr;
    }
}
