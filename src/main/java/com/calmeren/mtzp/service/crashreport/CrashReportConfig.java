/*
 * Supplies the crash-report library's settings: a fixed app id, debug mode tied to the app's
 * logging flag, and the app version as custom info.
 */
package com.calmeren.mtzp.service.crashreport;

import com.calmeren.mtzp.base.AppConfig;
import com.calmeren.mtzp.utils.DeviceInfo;

import org.json.JSONObject;

public class CrashReportConfig implements com.dianping.crashreport.init.CrashReportConfig {
    public CrashReportConfig() {
    }

    @Override
    public String getAppId() {
        return "220";
    }

    @Override
    public boolean isDebug() {
        return AppConfig.loggingEnabled;
    }

    @Override
    public JSONObject getCustomInfo() {
        JSONObject jsObj = new JSONObject();
        // A failure to add the version is only printed, so the report still gets an object,
        // possibly an empty one.
        try {
            jsObj.put("appVersion", DeviceInfo.getAppVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsObj;
    }

    @Override
    public String getUrlSchemaHistory() {
        return null;
    }
}
