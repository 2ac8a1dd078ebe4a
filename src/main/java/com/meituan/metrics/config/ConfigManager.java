/*
 * A single instance fetches the settings once on a ThreadManager worker and keeps the parsed v1
 * and v2 objects in volatile fields, so sampler threads read them without locking. updateConfig
 * replaces both objects, then passes the v1 disabled pages to SamplerConfig and both objects to
 * MetricsCache. Every per-page getter goes through pageValue and falls back to its default when
 * there are no settings yet, the section or map is missing, or the page has no entry.
 */
package com.meituan.metrics.config;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.metrics.cache.MetricsCache;
import com.meituan.metrics.util.thread.ThreadManager;
import com.meituan.metrics.util.thread.ThreadTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Holds the remote settings of metrics, fetched from the metrics server at start ({"v1": ...,
 * "v2": ...}), and answers the samplers from them or from the defaults.
 */
public class ConfigManager {
    /** Where the remote settings are fetched from. */
    public static String configUrl = "https://metrics.example/api/config";

    private static final int DEFAULT_CPU_SAMPLE_RATE = 1000;
    private static final int DEFAULT_MEMORY_SAMPLE_TYPE = 3;
    private static final int DEFAULT_FPS_SAMPLE_RATE = 100;
    private static final ConfigManager instance = new ConfigManager();

    /**
     * Volatile so that a replacement made on the fetch thread is seen by the threads that sample.
     */
    private volatile MetricsRemoteConfig remoteConfig;
    private volatile MetricsRemoteConfigV2 remoteConfigV2;

    public static ConfigManager getInstance() {
        return instance;
    }

    public void fetchRemoteConfig() {
        ThreadManager.getInstance().execute(new ThreadTask() {
            @Override
            public void doTask() {
                try {
                    // Any failure, whether network, timeout, parsing or a non-200 status, is
                    // swallowed and leaves the earlier settings in place.
                    HttpURLConnection connection = (HttpURLConnection) new URL(configUrl).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    if (connection.getResponseCode() != 200) {
                        return;
                    }
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    InputStream in = connection.getInputStream();
                    byte[] buffer = new byte[4096];
                    // Copies until read returns 0 or -1, then decodes all the bytes at once as
                    // UTF-8, so a multi-byte character split across buffers is still decoded
                    // correctly.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    updateConfig(out.toString("UTF-8"));
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * A section missing from the JSON sets its field to null, which clears an earlier value, so
     * the getters return to their defaults.
     */
    void updateConfig(String json) throws Exception {
        JSONObject object = new JSONObject(json);
        Gson gson = new Gson();
        JSONObject v1 = object.optJSONObject("v1");
        JSONObject v2 = object.optJSONObject("v2");
        remoteConfig = v1 == null ? null : gson.fromJson(v1.toString(), MetricsRemoteConfig.class);
        remoteConfigV2 = v2 == null ? null : gson.fromJson(v2.toString(), MetricsRemoteConfigV2.class);
        SamplerConfig.getInstance().setDisabledPages(remoteConfig == null ? null : remoteConfig.disabledPages);
        MetricsCache.getInstance().updateConfig(remoteConfig, remoteConfigV2);
    }

    public MetricsRemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    public MetricsRemoteConfigV2 getRemoteConfigV2() {
        return remoteConfigV2;
    }

    public int getCpuSampleRate(String pageName) {
        // Reads the volatile field once, so a concurrent update cannot swap the object between the
        // null check and the map access.
        MetricsRemoteConfig config = remoteConfig;
        return pageValue(config == null ? null : config.cpuSampleRate, pageName, DEFAULT_CPU_SAMPLE_RATE);
    }

    public int getSampleType(String pageName) {
        MetricsRemoteConfig config = remoteConfig;
        return pageValue(config == null ? null : config.memorySampleType, pageName, DEFAULT_MEMORY_SAMPLE_TYPE);
    }

    public int getPageFpsSampleRate(String pageName) {
        return fpsSampleRate("page", pageName);
    }

    public int getScrollFpsSampleRate(String pageName) {
        return fpsSampleRate("scroll", pageName);
    }

    public int getCustomFpsSampleRate(String key) {
        return fpsSampleRate("custom", key);
    }

    /** FPS rates are set per "type:name", e.g. "page:com.example.HomeActivity". */
    private int fpsSampleRate(String type, String name) {
        MetricsRemoteConfig config = remoteConfig;
        return pageValue(config == null ? null : config.fpsSampleRate, type + ":" + name, DEFAULT_FPS_SAMPLE_RATE);
    }

    /**
     * For example, with cpuSampleRate {"HomePage": -1}, getCpuSampleRate("HomePage") returns -1,
     * while "OtherPage", an empty name or a null map returns 1000.
     */
    private static int pageValue(Map<String, Integer> values, String key, int defaultValue) {
        if (values == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        Integer value = values.get(key);
        return value == null ? defaultValue : value;
    }
}
