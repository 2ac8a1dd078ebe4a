/*
 * Sends offline-package telemetry through Reporter. Update progress goes to the "titansx-offline"
 * channel as a map holding a step code, optionally with the scope and a status. Offline hits go to
 * "titansx-offline-hit". The int constants are the codes placed into those maps.
 */
package com.dianping.titans.offline.utils;

import com.sankuai.meituan.android.knb.util.Reporter;
import com.sankuai.meituan.android.knb.util.UriUtil;

import java.util.HashMap;
import java.util.Map;

public class OfflineReporter {

    /**
     * Step codes for the update flow, sent under the "step" key.
     */
    public static final int BUNDLE_REQUEST = 3;
    public static final int BUNDLE_RESPONSE = 4;
    public static final int DOWNLOAD_REQUEST = 5;
    public static final int DOWNLOAD_RESPONSE = 6;
    public static final int INSTALL = 7;
    public static final int LATEST_BUNDLE = 40; //latest bundle information
    public static final int NEW_BUNDLE = 41; //new bundle information
    public static final int NO_BUNDLE = 42; //no bundle information in result
    /**
     * Status and source values. Several reuse numbers found elsewhere in this class: HITTED and
     * HORN are both 2, SW_INIT_FAILED and OTHER_ERROR are both -1, and FROM_NETWORK equals
     * BUNDLE_REQUEST. A value therefore has meaning only together with the key it is reported
     * under.
     */
    public static final int SW_INIT_FAILED = -1;
    public static final int SUCCESS = 0;
    public static final int INIT = 1;
    public static final int HITTED = 2;
    public static final int HORN = 2;
    public static final int FROM_NETWORK = 3;
    public static final int OTHER_ERROR = -1;
    public static final int ENV_ERROR = -2;
    public static final int OFFLINE_OFF = -3;
    public static final int NOT_MATCH = -4;
    public static final int OFFLINE_INVALID = -5;
    public static final int OFFLINE_EX = -10;

    //error code
    public static final int DOWNLOAD_ERROR = 60;
    public static final int PATCH_ERROR = 61;
    public static final int UNZIP_ERROR = 62;
    public static final int INSTALL_ERROR = 70;

    public static void reportOfflineUpdateStep(int step) {
        Map<String, Object> map = new HashMap<>();
        map.put("step", step);
        Reporter.report("titansx-offline", map);
    }

    public static void reportOfflineUpdateStep(int step, String scope) {
        Map<String, Object> map = new HashMap<>();
        map.put("step", step);
        map.put("scope", scope);
        Reporter.report("titansx-offline", map);
    }

    public static void reportOfflineUpdateStep(int step, String scope, int status) {
        Map<String, Object> map = new HashMap<>();
        map.put("step", step);
        map.put("scope", scope);
        map.put("status", status);
        Reporter.report("titansx-offline", map);
    }

    /**
     * offline hit log report
     * @param baseUrl  offline urlkey
     * @param url      offline hitted url
     */
    public static void reportUsingOffline(String baseUrl, String url, int sourceFlag) {
        // Both URLs pass through UriUtil.clearQueryAndFragment before the comparison. A hit is
        // reported only when the two results are equal, and the source flag is sent under the
        // "step" key rather than a separate one.
        url = UriUtil.clearQueryAndFragment(url);
        if (UriUtil.clearQueryAndFragment(baseUrl).equals(url)) {

            Map<String, Object> map = new HashMap<>();
            map.put("step", sourceFlag);
            map.put("url", url);

            Reporter.report("titansx-offline-hit", map);
        }
    }

}
