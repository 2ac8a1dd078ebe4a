/*
 * Checks a runtime permission through ContextCompat, answering false for a null context instead of
 * throwing.
 */
package com.meituan.android.common.utils.mtguard;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class Permissions {
    public static boolean isPermissionGranted(String permission, Context context) {
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
