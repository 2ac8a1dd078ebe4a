/*
 * Static helpers for FMP reporting that turn raw context into report fields: a network label from
 * the NetworkUtils type code, a Native or MRN page type from a class name, a page name with the
 * class's simple name appended, and whether reporting is allowed at all. The class keeps no state
 * and cannot be instantiated.
 */
package com.meituan.android.fmp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.meituan.android.fmp.FmpConfig;
import com.meituan.android.fmp.FmpPageFilter;
import com.sankuai.common.utils.NetworkUtils;

public final class FmpUtils {

    private FmpUtils() {
    }

    /**
     * 获取网络类型分析，用WIFI, 2G, 3G, 4G 来划分
     */
     public static String getNetworkType(Activity activity) {
        String netType = "";
        if (activity == null) { //对于人工调用的接口，使用null以表示错误
            return "错误";
        }
        // Codes 1 and 2 both yield "2G", -1 yields "无网络", and any code not listed falls to "未知网络".
        switch (NetworkUtils.getNetworkType(activity)) {
            case 0:
                netType = "WIFI";
                break;
            case 1:
                netType = "2G";
                break;
            case 2:
                netType = "2G";
                break;
            case 3:
                netType = "3G";
                break;
            case 4:
                netType = "4G";
                break;
            case -1:
                netType = "无网络";
                break;
            default: //对于自动触发的埋点，使用"未知网络"以方便归类
                netType = "未知网络";
                break;
        }
        return netType;
    }

    public static String getPageType(String className) {
        // The first three characters must be exactly "com": "com.foo.Bar" gives Native, while
        // "org.x" or null gives MRN.
        if (!TextUtils.isEmpty(className) && className.length() > 3 && "com".equals(className.substring(0, 3))) {
            return "Native";
        }
        return "MRN";
    }

    public static String appendPageSuffix(String pageName, int navi_depth, String classname) {
        String result = pageName;
        try {
            // Suffixing happens only below depth 5 and when FmpPageFilter allows it. For example,
            // "home" at depth 1 with "com.a.DetailActivity" becomes "home_DetailActivity", and at
            // depth 0 it becomes "homeDetailActivity".
            if (navi_depth < 5 && null != classname && FmpPageFilter.isFmpAllowed()) {
                String[] s = classname.split("\\.");
                String suffix = s[s.length - 1];
                if(navi_depth != 0){
                    result += "_";
                }
                result = result + suffix;
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Reporting is refused only when a context exists and either the app is debuggable or the
     * config is in debug mode. A null config, a null context or an exception all allow reporting.
     */
    public static boolean shouldReportFmp(FmpConfig fmpConfig) {
        if (fmpConfig != null && fmpConfig.getContext() != null) {
            try {
                if (isDebuggable(fmpConfig.getContext()) || fmpConfig.isDebug()) {
                    return false;
                }
            } catch (Exception e) {

            }
        }
        return true;
    }

    private static boolean isDebuggable(Context context) {
        boolean result = false;
        if (context != null) {
            try {
                // Tests the FLAG_DEBUGGABLE bit of the application's flags.
                result = (context.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            } catch (Exception e) {

            }
        }
        return result;
    }

}
