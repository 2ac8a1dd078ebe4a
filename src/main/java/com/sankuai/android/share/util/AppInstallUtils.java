package com.sankuai.android.share.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the apps the share channels need are installed: WeChat, QQ.
 */
public class AppInstallUtils {

    public static boolean isWeixinInstalled(Context context) {
        return installed(context, "com.tencent.mm");
    }

    public static boolean isQQInstalled(Context context) {
        return installed(context, "com.tencent.mobileqq");
    }

    private static boolean installed(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
