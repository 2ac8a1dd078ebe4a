package com.dianping.huaweipush;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Asks the Huawei push service (HMS Core, package com.huawei.hwid) for this device's token; the
 * token arrives later at {@link HWPushMessageReceiver#onToken}.
 */
public class HuaweiPushUtils {
    public static final String HMS_PACKAGE = "com.huawei.hwid";

    /**
     * codes[0]: 0 asked, 1 HMS Core is not installed. With {@code force} the token is asked for
     * again even if the service already gave one.
     */
    public static int[] requestToken(Context context, boolean force) {
        try {
            context.getPackageManager().getPackageInfo(HMS_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            HuaweiPushLog.debug("HMS Core not installed");
            return new int[]{1};
        }
        context.sendBroadcast(new Intent("com.huawei.android.push.intent.REQUEST_TOKEN").setPackage(HMS_PACKAGE)
                .putExtra("package", context.getPackageName()).putExtra("force", force));
        return new int[]{0};
    }
}
