/*
 * Tells the page whether an app with a given package name is installed on the device. Gson reads
 * the "package" field into InstalledApp, and isAppInstalled asks the PackageManager through the
 * bridge's activity. The answer goes back as status, message and an installed flag, with code 10.
 */
package com.meituan.android.mtnb.system;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.meituan.android.interfaces.JsNativeBridge;
import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractWebviewCodeCommand;

/**
 * Check if some app is Installed.
 */
public class AppInstalledCommand extends JsAbstractWebviewCodeCommand {


    @Override
    protected Object onExecute(CommandResponse result) {
        InstalledApp installedApp = new Gson().fromJson(this.message.getArgs(), InstalledApp.class);
        InstalledAppResponse response = new InstalledAppResponse();
        InstallAppItem data = new InstallAppItem();
        // A missing or empty package name skips the lookup, leaving installed false.
        if(installedApp != null && !TextUtils.isEmpty(installedApp.getPackageName())) {
            data.installed = isAppInstalled(installedApp.getPackageName());
        }
        // Status mirrors the flag, 0 when installed and 1 when not, while message stays "ok" in
        // both cases.
        response.status = data.installed? 0 : 1;
        response.message = "ok";
        response.data = data;

        result.setCode(10);
        return response;
    }


    static class InstalledApp {
        private String schema;
        /**
         * The JSON key is "package", a Java keyword, so the field needs another name.
         */
        @SerializedName("package")
        private String packageName;

        public String getSchema() {
            return schema;
        }

        public void setSchema(String schema) {
            this.schema = schema;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }
    }

    private class InstallAppItem {
        boolean installed;
    }

    private class InstalledAppResponse {
        int status;
        String message;
        InstallAppItem data;
    }

    /**
     * 检查包是否已安装
     */
    private boolean isAppInstalled(final String packageName) {
        final JsNativeBridge bridge = getJsBridge();
        // Without a bridge or activity there is no PackageManager to ask, so the app counts as not
        // installed.
        if (bridge == null || bridge.getActivity() == null) {
            return false;
        }
        final PackageManager packageManager = bridge.getActivity().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Flags 0 asks for basic package info. An unknown name throws NameNotFoundException,
            // which is caught and leaves packageInfo null.
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }
}
