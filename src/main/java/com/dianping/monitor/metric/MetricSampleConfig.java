/*
 * Holds per-metric sample rates parsed from a JSON array supplied by LogReportSwitcher. Rates are
 * stored as integer thousandths, keyed by lower-cased id. loadConfig reparses only when the JSON
 * text differs from the last text seen. getSampleRate matches ids case-insensitively and answers
 * -1 when no rate is known.
 */
package com.dianping.monitor.metric;

import android.text.TextUtils;

import com.dianping.logreportswitcher.LogReportSwitcher;

import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetricSampleConfig {
    private static volatile MetricSampleConfig instance;

    private String lastConfigJson = "";
    private final ConcurrentHashMap<String, Integer> sampleRates = new ConcurrentHashMap<>();

    public static MetricSampleConfig getInstance() {
        if (instance == null) {
            synchronized (MetricSampleConfig.class) {
                if (instance == null) {
                    instance = new MetricSampleConfig();
                }
            }
        }
        return instance;
    }

    public void loadConfig() {
        String configJson = LogReportSwitcher.getInstance().getMetricSampleConfig();
        // Empty config keeps the current rates. lastConfigJson is updated before parsing, so text
        // that fails to parse is not tried again until it changes.
        if (!TextUtils.isEmpty(configJson) && !lastConfigJson.equals(configJson)) {
            lastConfigJson = configJson;

            try {
                JSONArray jsonArray = new JSONArray(configJson);
                sampleRates.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject info = jsonArray.getJSONObject(i);
                    if (info != null) {
                        String id = info.optString("id");
                        double sample = info.optDouble("sample");
                        // Example: sample 0.25 gives 250; a missing sample gives NaN from
                        // optDouble, which the int cast turns into 0.
                        int rate = (int) (sample * 1000);
                        if (!TextUtils.isEmpty(id)) {
                            sampleRates.put(id.toLowerCase(), rate);
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
        }
    }

    public int getSampleRate(String id) {
        if (id == null) {
            return -1;
        }

        // Linear scan over keys; because keys are stored lower-cased, equalsIgnoreCase lets
        // callers pass ids in any case.
        for (final Enumeration<String> els = sampleRates.keys(); els.hasMoreElements(); ) {
            final String cur = els.nextElement();
            if(id.equalsIgnoreCase(cur)) {
                Integer rate = sampleRates.get(cur);
                return rate != null ? rate : -1;
            }
        }
        return -1;
    }
}
