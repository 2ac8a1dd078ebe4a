/*
 * Reports whether the app holds runtime permissions, using the context held by ContextHolder. The
 * result maps each permission name to the string "true" or "false".
 */
package com.meituan.android.common.holmes.scanner;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.meituan.android.common.holmes.ContextHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * 扫描权限信息
 */
public class PermissionScanner {

    /**
     * 检查权限
     *
     * @param permission 如android.permission.INTERNET；为空时检查应用申请的所有权限
     * @return 权限名到是否已获取该权限的映射。"true":获取了权限
     */
    public static Map<String, String> checkPermissions(String permission) {
        // Throws instead of returning an empty map, so callers can tell a missing context apart
        // from an app with no permissions.
        if (ContextHolder.getContext() == null) {
            throw new RuntimeException("context is null");
        }

        Map<String, String> map = new HashMap<String, String>();
        // With a non-empty name, only that one permission is checked and the map holds a single
        // entry.
        if (!TextUtils.isEmpty(permission)) {
            map.put(permission, String.valueOf(ContextCompat.checkSelfPermission(ContextHolder.getContext(), permission) == PackageManager.PERMISSION_GRANTED));
        } else {
            //获取所有权限
            PackageInfo pi = null;
            PackageManager pm = ContextHolder.getContext().getPackageManager();
            try {
                // A failed lookup of the app's own package is swallowed here and surfaces as the
                // "PackageInfo is null" exception below.
                pi = pm.getPackageInfo(ContextHolder.getContext().getPackageName(), PackageManager.GET_PERMISSIONS);
            } catch (PackageManager.NameNotFoundException e) {
                // ignore
            }
            if (null == pi) {
                throw new RuntimeException("PackageInfo is null");
            }
            String[] permissions = pi.requestedPermissions;
            if (permissions == null) {
                throw new RuntimeException("no permissions");
            }
            // Blank entries are skipped, and duplicate names collapse into a single map key.
            for (String per : permissions) {
                if (!TextUtils.isEmpty(per)) {
                    map.put(per, String.valueOf(ContextCompat.checkSelfPermission(ContextHolder.getContext(), per) == PackageManager.PERMISSION_GRANTED));
                }
            }
        }
        return map;
    }
}
