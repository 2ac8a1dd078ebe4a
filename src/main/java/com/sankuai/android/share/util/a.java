/*
 * Both checks look a package up through PackageManager and map the result to a boolean.
 */
package com.sankuai.android.share.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the apps the share channels need are installed: a WeChat, b QQ.
 */
public class a {

    public static boolean a(Context context) {
        return installed(context, "com.tencent.mm");
    }

    public static boolean b(Context context) {
        return installed(context, "com.tencent.mobileqq");
    }

    private static boolean installed(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, so
            // true is returned only when the lookup succeeds.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
