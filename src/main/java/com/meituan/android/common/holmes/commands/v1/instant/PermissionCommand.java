/*
 * Reads the optional "permissionName" argument and stores the map returned by
 * PermissionScanner.checkPermissions on a "permission" Data.
 */
package com.meituan.android.common.holmes.commands.v1.instant;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meituan.android.common.holmes.bean.Data;
import com.meituan.android.common.holmes.commands.instant.InstantCommand;
import com.meituan.android.common.holmes.scanner.PermissionScanner;

import java.util.Map;

/**
 * 设置、读取 app的各种权限的开关状态
 */

public class PermissionCommand implements InstantCommand {
    @NonNull
    @Override
    public String getName() {
        return "instant_permission";
    }

    @NonNull
    @Override
    public Data execute(@NonNull final String taskId, @Nullable final Map<String, String> args) throws Exception {
        String permissionName = null;
        Data data = new Data(taskId, "permission");
        if (args != null) {
            permissionName = args.get("permissionName");
        }
        // A null argument map or an absent key passes null to checkPermissions; no info message is
        // added, and the scanner decides what null means.
        data.setResultMap(PermissionScanner.checkPermissions(permissionName));
        return data;
    }
}
