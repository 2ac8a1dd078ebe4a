package com.meituan.metrics.net.report;

import com.meituan.metrics.MetricsApp;
import com.meituan.metrics.cache.MetricsCache;
import com.meituan.metrics.model.MetricsModel;
import com.meituan.metrics.sys.SystemCollector;
import com.meituan.metrics.util.NetworkUtils;
import com.meituan.metrics.util.thread.ThreadManager;
import com.meituan.metrics.util.thread.ThreadTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends metrics to the metrics server as gzip JSON {"env": ..., "metrics": [...]}: a reported
 * metric at once, the queued ones of MetricsCache when the app goes to the background. Nothing is
 * sent before the system facts are collected; what fails to send is dropped.
 */
public class ReportManager {
    /** Where metrics are sent. */
    public static String reportUrl = "https://metrics.example/api/report";

    private static final ReportManager instance = new ReportManager();
    private final List<MetricsModel> pending = new ArrayList<>();

    public static ReportManager getInstance() {
        return instance;
    }

    public void report(MetricsModel model) {
        synchronized (pending) {
            pending.add(model);
        }
        send(false);
    }

    public void reportQueued() {
        send(true);
    }

    private void send(final boolean withQueued) {
        ThreadManager.getInstance().execute(new ThreadTask() {
            @Override
            public void doTask() {
                if (!ThreadManager.getInstance().isReady()) {
                    return;
                }
                List<MetricsModel> batch;
                synchronized (pending) {
                    batch = new ArrayList<>(pending);
                    pending.clear();
                }
                if (withQueued) {
                    MetricsCache.getInstance().drainRecords(batch);
                }
                if (!batch.isEmpty() && upload(batch)) {
                    for (MetricsModel model : batch) {
                        MetricsApp.getInstance().getInterceptor().onReport(model);
                    }
                }
            }
        });
    }

    private boolean upload(List<MetricsModel> batch) {
        try {
            JSONArray metrics = new JSONArray();
            for (MetricsModel model : batch) {
                metrics.put(model.toJsonObject());
            }
            JSONObject body = new JSONObject();
            body.put("env", SystemCollector.getInstance().getEnv());
            body.put("metrics", metrics);
            byte[] data = NetworkUtils.gzipCompress(body.toString());
            HttpURLConnection connection = (HttpURLConnection) new URL(reportUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Content-Encoding", "gzip");
            OutputStream out = connection.getOutputStream();
            out.write(data);
            out.close();
            return connection.getResponseCode() == 200;
        } catch (Exception e) {
            return false;
        }
    }
}
