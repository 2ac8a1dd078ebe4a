/*
 * Performs the SDK's HTTP calls over `HttpURLConnection`: it POSTs event batches and GETs the
 * config and the quick-report config. Every URL passes through `open`, which can swap in an
 * override server, percent-encodes raw bytes and sets the timeouts. `report` and the quick-report
 * getters return false or null on any failure; `obtainConfig` instead passes exceptions to its
 * caller.
 */
package com.meituan.android.common.statistics.network;

import android.net.Uri;

import com.google.gson.Gson;
import com.meituan.android.common.statistics.quickreport.QuickReportConfigVersion;
import com.meituan.android.common.statistics.utils.LogUtil;
import com.meituan.android.common.statistics.utils.SntpUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** The statistics SDK's HTTP calls: event upload, the config switch and the quick-report config. */
public class NetworkController {
    public static final String REPORT_URL = "https://statistics.example/api/collect";
    public static final String CONFIG_URL = "https://config-service.example/api/config";
    /** When set ("http://host:port"), every call goes to this server instead, same path and query. */
    public static volatile String server;

    /** Uploads a batch (JSON array); true when the server took it. */
    public static boolean report(String body) {
        // Any exception, including a timeout, counts as a failed upload, so the caller keeps the
        // batch.
        try {
            HttpURLConnection conn = open(REPORT_URL);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            int code = conn.getResponseCode();
            // The response's Date header feeds the SNTP clock, with 0 passed when the header is
            // missing.
            SntpUtil.syncTime(conn.getHeaderFieldDate("Date", 0));
            conn.disconnect();
            // Only 2xx codes count as accepted; a 3xx or an error keeps the batch cached.
            return code >= 200 && code < 300;
        } catch (Exception e) {
            LogUtil.e("statistics", "NetworkController - report: " + e.getMessage(), e);
            return false;
        }
    }

    public static String obtainConfig(Map<String, String> params) throws Exception {
        // `appendQueryParameter` encodes each key and value before they join the query string.
        Uri.Builder builder = Uri.parse(CONFIG_URL).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return get(builder.build().toString());
    }

    public static QuickReportConfigVersion getQuickReportConfigVersion(String url) {
        try {
            String body = get(url);
            // A non-200 answer gives a null body and so a null version, without calling Gson.
            return body == null ? null : new Gson().fromJson(body, QuickReportConfigVersion.class);
        } catch (Exception e) {
            LogUtil.e("statistics", "NetworkController - getQuickReportConfigVersion: " + e.getMessage(), e);
            return null;
        }
    }

    public static String getQuickReportConfig(String url) {
        try {
            return get(url);
        } catch (Exception e) {
            LogUtil.e("statistics", "NetworkController - getQuickReportConfig: " + e.getMessage(), e);
            return null;
        }
    }

    /** The body of a 200 answer, else null. */
    private static String get(String url) throws Exception {
        HttpURLConnection conn = open(url);
        try {
            // Any code other than 200, including 204, is treated as no answer.
            if (conn.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // `read` returns -1 at the end of the stream, which ends the loop; with a
                // non-empty buffer it does not return 0.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            }
        } finally {
            conn.disconnect();
        }
    }

    private static HttpURLConnection open(String url) throws Exception {
        String target = server;
        if (target != null) {
            Uri uri = Uri.parse(url);
            url = target + uri.getEncodedPath() + (uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery());
        }
        // characters a URL can't carry (the app name, ...) go percent-encoded as UTF-8
        StringBuilder encoded = new StringBuilder();
        for (byte b : url.getBytes("UTF-8")) {
            // Java bytes are signed, so every byte of a multi-byte UTF-8 character is negative;
            // "é" becomes "%C3%A9" and a space becomes "%20".
            if (b < 0 || b == ' ') {
                encoded.append(String.format("%%%02X", b & 0xff));
            } else {
                encoded.append((char) b);
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(encoded.toString()).openConnection();
        // Connecting and reading each have their own 15-second limit.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        return conn;
    }
}
