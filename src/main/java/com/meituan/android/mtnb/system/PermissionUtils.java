package com.meituan.android.mtnb.system;

import android.content.pm.PackageManager;

class PermissionUtils {

    /**
     * True when every result is granted; an empty result (a cancelled request) is not.
     */
    static boolean verifyPermissions(int[] grantResults) {
        if (grantResults == null || grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
