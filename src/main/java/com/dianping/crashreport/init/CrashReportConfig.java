package com.dianping.crashreport.init;

import org.json.JSONObject;

/**
 * What the host app tells the crash reporter.
 */
public interface CrashReportConfig {
    String getAppId();

    boolean isDebug();

    /**
     * Extra fields put in every report, or null.
     */
    JSONObject getCustomInfo();

    /**
     * The pages opened before the crash, as text, or null.
     */
    String getUrlSchemaHistory();
}
