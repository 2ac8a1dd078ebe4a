/*
 * An Activity counts as alive when it is non-null and not finishing, and, on API 17 and later
 * where isDestroyed exists, not destroyed; isValid is an alias.
 */
package com.sankuai.xm.base.util;

import android.app.Activity;
import android.os.Build;

public class ActivityUtils {
    public static boolean isActivityAlive(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed();
    }

    public static boolean isValid(Activity activity) {
        return isActivityAlive(activity);
    }
}
