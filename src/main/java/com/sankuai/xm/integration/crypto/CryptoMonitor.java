/*
 * Reports crypto-related events to ServiceEventReporter under the "ccf" key, either alone or with
 * count and total size parameters.
 */
package com.sankuai.xm.integration.crypto;

import com.sankuai.xm.monitor.ServiceEventReporter;

import java.util.HashMap;
import java.util.Map;

public class CryptoMonitor {
    public static void reportEvent(String cmd) {
        ServiceEventReporter.recordPair("ccf", cmd);
    }

    public static void reportCountAndSize(String cmd, int count, int total) {
        // The keys count and totalsize carry the two numbers as boxed Integers.
        Map<String, Object> params = new HashMap<>();
        params.put("count", count);
        params.put("totalsize", total);
        ServiceEventReporter.recordPairWithParams("ccf", cmd, params);
    }
}
