/*
 * Answers a page's request for client identity by building a nested reply, status 0 and message
 * "ok", whose data.info holds the platform, a fixed app name, the app version, the package id, the
 * device model (under osName) and the SDK level (under osVersion). The version and package id are
 * read through the bridge's current Activity. Each falls back to an empty string when the bridge
 * or Activity is absent, so the command still returns a complete object.
 */
package com.meituan.android.mtnb.basicBusiness.core;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractWebviewCodeCommand;
import com.meituan.android.mtnb.JsBridge;

public class GetUACommand extends JsAbstractWebviewCodeCommand {

    @Override
    protected Object onExecute(CommandResponse asyncResult) {
        UserAgent userAgent = new UserAgent();
        userAgent.platform = "android";
        userAgent.appName = "meituan";
        userAgent.appVersion = getVersionName();
        userAgent.packageId = getPackageName();
        userAgent.osName = Build.MODEL;
        userAgent.osVersion = Build.VERSION.SDK;

        // Code 10 is set on every call, because there is no failure path: missing values only
        // become empty strings.
        asyncResult.setCode(10);

        UserAgentResponse userAgentResponse = new UserAgentResponse();
        userAgentResponse.status = 0;
        userAgentResponse.message = "ok";

        UserAgentInfo userAgentInfo = new UserAgentInfo();
        userAgentInfo.info = userAgent;

        userAgentResponse.data = userAgentInfo;

        return userAgentResponse;
    }


    /**
     * Asks the package manager for this Activity's own package with flags 0; if the lookup throws
     * NameNotFoundException, info stays null and the result is "".
     */
    private String getVersionName() {
        JsBridge jsBridge = getJsBridge();
        if (jsBridge != null) {
            Activity activity = jsBridge.getActivity();
            if (activity != null) {
                PackageManager manager = activity.getPackageManager();
                PackageInfo info = null;
                try {
                    info = manager.getPackageInfo(activity.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (info != null) {
                    return info.versionName;
                }
                return "";
            }
        }
        return "";
    }

    private String getPackageName() {
        JsBridge jsBridge = getJsBridge();
        if (jsBridge != null) {
            Activity activity = jsBridge.getActivity();
            if (activity != null) {

                return activity.getPackageName();
            }
        }
        return "";

    }

    /**
     * The nesting is reply, then data, then info; status 0 and message "ok" are the only values
     * ever set on it.
     */
    class UserAgentResponse {
        int status;
        String message;
        UserAgentInfo data;
    }

    class UserAgentInfo {
        UserAgent info;
    }

    class UserAgent {
        String platform;
        String appVersion;
        String appName;
        String packageId;
        String osName;
        String osVersion;
    }
}
