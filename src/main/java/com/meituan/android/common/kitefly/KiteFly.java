/*
 * Turns each Log into JSON with a level ("event", "sampled", "info" or "error"), keeps it in a
 * shared in-memory queue, and after each report posts the whole queue as one batch on a single
 * background thread. Until init gets a non-null context, reports are dropped. A failed post puts
 * the batch back at the head of the queue, so it goes out in order with the next upload.
 */
package com.meituan.android.common.kitefly;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The KiteFly log collector client: logs are queued and uploaded in batches to {@link #server}
 * (POST /kitefly/log, {"uuid", "token", "logs": [...]}); a failed batch stays queued for the next.
 */
public class KiteFly {
    /** The log collector. */
    public static volatile String server = "https://kitefly.example";
    /**
     * Guarded by synchronizing on itself: reporting threads append while the upload thread drains
     * it.
     */
    private static final List<JSONObject> queue = new ArrayList<>();
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static volatile boolean initialized;
    private static volatile String uuid;
    private static volatile String token;
    /** Tags whose sampled logs are picked up ("*" or none set: all). */
    private static volatile List<String> pickup;

    public static void init(Context context) {
        // Only records whether a context was given; the context itself is not kept.
        initialized = context != null;
    }

    public static void setIdentity(String uuid, String token) {
        KiteFly.uuid = uuid;
        KiteFly.token = token;
    }

    public static void setPickup(String pickup) {
        // Splits on commas as is, so "a, b" yields "a" and " b"; null clears the filter and lets
        // every sampled log through.
        KiteFly.pickup = pickup == null ? null : Arrays.asList(pickup.split(","));
    }

    public static void reportEvent(String tag, String value) {
        report(new Log.Builder(value).tag(tag).build(), "event");
    }

    public static void reportWithParams(String tag, String value, Map<String, Object> params) {
        report(new Log.Builder(value).tag(tag).tags(params).build(), "event");
    }

    public static void reportSampled(String tag, String value, Map<String, Object> params) {
        reportLogSampled(new Log.Builder(value).tag(tag).tags(params).build());
    }

    public static void reportLog(Log log) {
        report(log, "event");
    }

    public static void reportLogSampled(Log log) {
        List<String> picked = pickup;
        // With pickup "net,db", a log tagged "db" is sent and one tagged "ui" is dropped; "*"
        // anywhere in the list sends all.
        if (picked == null || picked.contains("*") || picked.contains(log.getTag())) {
            report(log, "sampled");
        }
    }

    /**
     * Queues every log first and schedules one upload, so the list normally leaves in a single
     * batch.
     */
    public static void reportLogs(List<Log> logs) {
        if (logs != null) {
            for (Log log : logs) {
                enqueue(log, "event");
            }
            upload();
        }
    }

    public static void logInfo(Log log) {
        report(log, "info");
    }

    public static void logError(Log log) {
        report(log, "error");
    }

    private static void report(Log log, String level) {
        if (log != null) {
            enqueue(log, level);
            upload();
        }
    }

    private static void enqueue(Log log, String level) {
        if (initialized && log != null) {
            synchronized (queue) {
                queue.add(log.toJson(level));
            }
        }
    }

    private static void upload() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<JSONObject> batch;
                synchronized (queue) {
                    if (queue.isEmpty()) {
                        return;
                    }
                    // Copied and cleared under the lock, so logs reported during the post wait for
                    // the next batch.
                    batch = new ArrayList<>(queue);
                    queue.clear();
                }
                if (!post(batch)) {
                    synchronized (queue) {
                        // Index 0 keeps the failed logs ahead of any queued meanwhile.
                        queue.addAll(0, batch);
                    }
                }
            }
        });
    }

    private static boolean post(List<JSONObject> batch) {
        try {
            JSONObject body = new JSONObject().put("uuid", uuid).put("token", token).put("logs", new JSONArray(batch));
            HttpURLConnection conn = (HttpURLConnection) new URL(server + "/kitefly/log").openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            int code = conn.getResponseCode();
            conn.disconnect();
            // Only HTTP 200 counts as delivered; any other code or an exception keeps the batch
            // for a retry.
            return code == 200;
        } catch (Exception e) {
            return false;
        }
    }
}
