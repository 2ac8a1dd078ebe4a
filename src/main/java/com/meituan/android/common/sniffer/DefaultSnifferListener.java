/*
 * Turns each sniffer callback into a Babel report tagged "sniffer". The report carries the action
 * as given and a params map holding the kind ("event" or "error") plus the non-null detail fields.
 * Nothing is sent while the static enabled flag is false.
 */
package com.meituan.android.common.sniffer;

import com.meituan.android.common.babel.Babel;

import java.util.HashMap;
import java.util.Map;

/** Sends sniffer reports to Babel under the tag "sniffer", while Horn's "sniffer" config enables it. */
class DefaultSnifferListener implements SnifferListener {
    /**
     * Shared by all instances, and volatile so a change made on another thread is seen on the next
     * report.
     */
    static volatile boolean enabled = true;

    private static void report(String type, String action, String... pairs) {
        if (!enabled) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        // pairs is read as key, value, key, value. A trailing key without a value is ignored, and
        // a null value leaves its key out, so reportEvent("a", "v", null) sends {type=event,
        // value=v}.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                params.put(pairs[i], pairs[i + 1]);
            }
        }
        Babel.reportWithParams("sniffer", action, params);
    }

    @Override
    public void reportEvent(String action, String value, String detail) {
        report("event", action, "value", value, "detail", detail);
    }

    @Override
    public void reportError(String action, String value, String detail) {
        report("error", action, "value", value, "detail", detail);
    }

    @Override
    public void reportErrorDetail(String action, String value, String error, String log) {
        report("error", action, "value", value, "error", error, "log", log);
    }

    @Override
    public void reportEventDetail(String action, String value, String detail, String error, String url) {
        report("event", action, "value", value, "detail", detail, "error", error, "url", url);
    }
}
