package com.sankuai.xm.base.util.permission;

import java.util.List;

/**
 * Runs when some permissions were refused; deniedPermissions holds them.
 */
public abstract class PermissionDeniedRunnable implements Runnable {
    protected List<String> deniedPermissions;

    public void setDeniedPermissions(List<String> deniedPermissions) {
        this.deniedPermissions = deniedPermissions;
    }
}
