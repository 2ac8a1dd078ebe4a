/*
 * Static helpers that read the app version and SIM operator from system services and derive page
 * names and page info for an Activity or another page object. The system lookups catch every
 * Throwable and return a fixed fallback instead: an empty string or -1. The page helpers choose
 * between provider interfaces and class names.
 */
package com.meituan.metrics.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.meituan.metrics.PageClassProvider;
import com.meituan.metrics.PageInfoProvider;
import com.meituan.metrics.PageNameProvider;

import java.util.HashMap;
import java.util.Map;

public class MetricsUtils {
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo mPackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 16384);
            versionName = mPackageInfo.versionName;
            return versionName;
        } catch (Throwable t) {
            return versionName;
        }
    }

    @SuppressLint("NewApi")
    public static long getVersionCode(Context context) {
        long versionCode = -1;
        try {
            PackageInfo mPackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 16384);
            // On API 28 and up, the long version code is read; older releases only offer the int
            // field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return mPackageInfo.getLongVersionCode();
            }
            return mPackageInfo.versionCode;
        } catch (Throwable t) {
            return versionCode;
        }
    }

    public static String getSimOperator(Context context) {
        String simOperator = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            if (telephonyManager == null) {
                return simOperator;
            }
            simOperator = telephonyManager.getSimOperator();
            // A null or empty operator code is normalized to an empty string.
            if (TextUtils.isEmpty(simOperator)) {
                simOperator = "";
            }
            return simOperator;
        } catch (Throwable t) {
            return "";
        }
    }

    public static String getPageName(Activity activity) {
        return resolvePageName(activity, "");
    }

    public static String resolvePageName(Activity activity, String result) {
        // Priority is a non-null class from PageClassProvider, then the PageNameProvider name,
        // then the Activity's class name; the passed-in result is returned only when the activity
        // is null.
        if (activity != null) {
            if (activity instanceof PageClassProvider) {
                Class pageClass = ((PageClassProvider) activity).getPageClass();
                if (pageClass != null) {
                    return pageClass.getName();
                }
            }
            result = activity instanceof PageNameProvider ? ((PageNameProvider) activity).getPageName() : activity.getClass().getName();
        }
        return result;
    }

    public static Map<String, Object> getPageInfo(Activity activity, String path) {
        // Returns null unless path is non-empty and the activity implements PageInfoProvider.
        if (activity == null || TextUtils.isEmpty(path) || !(activity instanceof PageInfoProvider)) {
            return null;
        }
        return ((PageInfoProvider) activity).getPageInfo(path);
    }

    public static Map<String, Object> getFragmentInfo(Activity activity, Object object, String path) {
        Map<String, Object> pageInfo = getPageInfo(activity, path);
        // A non-null object adds a "fragment" entry, creating a new map if the activity supplied
        // none; with a null object, whatever getPageInfo gave is returned, possibly null.
        if (object != null) {
            if (pageInfo == null) {
                pageInfo = new HashMap<>();
            }
            pageInfo.put("fragment", object instanceof PageNameProvider ? ((PageNameProvider) object).getPageName() : object.getClass().getName());
        }
        return pageInfo;
    }
}
