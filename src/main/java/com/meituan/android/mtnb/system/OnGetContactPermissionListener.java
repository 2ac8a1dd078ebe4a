/*
 * Told whether the contacts permission request was granted.
 */
package com.meituan.android.mtnb.system;

public interface OnGetContactPermissionListener {
    void onGetContactPermission(boolean grant);
}
