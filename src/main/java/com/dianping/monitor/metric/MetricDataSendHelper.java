/*
 * Buffers MetricRecord objects and uploads them over HTTP in batches. addRecord appends to a
 * lock-guarded pending list. When the list grows past batchSize it flushes at once; otherwise it
 * reschedules flushTask on the main looper after flushDelayMs, so a burst of records goes out
 * together. Each flush runs on a shared background executor: it refreshes sample config, takes and
 * clears the pending list, groups records by bizType and pageName, and POSTs one compressed body
 * per group built by the injected formatter. Failures are logged only in debug mode, and records
 * are not kept for retry.
 */
package com.dianping.monitor.metric;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dianping.logreportswitcher.LogReportSwitcher;
import com.dianping.monitor.MonitorUtils;
import com.dianping.monitor.impl.MonitorConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class MetricDataSendHelper implements MetricReporter {

    public interface MetricRequestFormatter {
        String buildUrl(String appKey, String appSecret);  // 构建上传url

        String buildBody(List<MetricRecord> metricRecordList);  // 构建报文主体
    }

    static boolean debug = MonitorConfig.DEBUG;
    /**
     * The queue is unbounded, so the pool never grows past its single core thread, and config
     * loads and flushes run one after another in submission order.
     */
    private static final Executor sendExecutor = new ThreadPoolExecutor(1, 2, 30,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * Guards pendingRecords, which addRecord fills from any caller thread while the executor
     * drains it.
     */
    private final Object lock = new Object();
    private final List<MetricRecord> pendingRecords = new ArrayList<>();
    /**
     * Runs on the main looper via mainHandler but only hands work to the executor, so no network
     * call happens on the main thread.
     */
    private Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            flushPendingRecords();
        }
    };
    private final long flushDelayMs; // 未超过batchSize条时，延时flushDelayMs毫秒后上报
    private final int batchSize; // 超过batchSize条时立即上报

    private final Handler mainHandler;

    private final MetricRequestFormatter urlFormatter;

    public MetricDataSendHelper(MetricRequestFormatter requestFormatter, int batchSize, long flushDelayMs) {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.urlFormatter = requestFormatter;

        this.batchSize = batchSize;
        this.flushDelayMs = flushDelayMs;
    }

    /**
     * Loads sample config off the calling thread, queued behind any flushes already waiting on the
     * same executor.
     */
    public void refreshConfig() {
        sendExecutor.execute(new Runnable() {
            @Override
            public void run() {
                MetricSampleConfig.getInstance().loadConfig();
            }
        });
    }

    @Override
    public int getSampleRate(String key) {
        return MetricSampleConfig.getInstance().getSampleRate(key);
    }

    @Override
    public void addRecord(MetricRecord record) {
        if (!LogReportSwitcher.getInstance().isEnabled("base")) {
            return;
        }
        if (!LogReportSwitcher.getInstance().isEnabled("metric")) {
            return;
        }

        if (record == null) {
            return;
        }

        boolean flush = false;
        synchronized (lock) {
            pendingRecords.add(record);
            if (pendingRecords.size() > batchSize) {
                flush = true;
            }
        }
        // Cancelling first makes the delay restart with every record: with flushDelayMs 500,
        // records added at 0 ms and 300 ms are sent together near 800 ms. With batchSize 10, the
        // eleventh pending record triggers an immediate flush.
        mainHandler.removeCallbacks(flushTask);
        if (flush) {
            flushPendingRecords();
        } else {
            // 最新的指标延迟后上报
            mainHandler.postDelayed(flushTask, flushDelayMs);
        }
    }

    private void flushPendingRecords() {
        sendExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Refreshes sample rates before each send; loadConfig reparses only when the
                // config text has changed.
                MetricSampleConfig.getInstance().loadConfig();

                List<MetricRecord> localRecords;
                synchronized (lock) {
                    // 拿到副本，避免主线程对数据操作
                    localRecords = new ArrayList<>(pendingRecords);
                    pendingRecords.clear();
                }

                if (!localRecords.isEmpty()) {
                    Map<String, List<MetricRecord>> metricRecordMap = new HashMap<>();
                    for (final MetricRecord record : localRecords) {
                        // Records with bizType "7" and pageName "home" share the key "7-home", and
                        // each key becomes one separate request.
                        String dimension = record.bizType + "-" + record.pageName;
                        if (metricRecordMap.containsKey(dimension)) {
                            metricRecordMap.get(dimension).add(record);
                        } else {
                            List<MetricRecord> localRecordList = new ArrayList<>();
                            localRecordList.add(record);
                            metricRecordMap.put(dimension, localRecordList);
                        }
                    }

                    for (List<MetricRecord> metricRecordList : metricRecordMap.values()) {
                        sendBatch(metricRecordList);
                    }
                }
            }
        });
    }

    private void sendBatch(List<MetricRecord> metricRecordList) {
        if (metricRecordList == null || metricRecordList.isEmpty()) {
            return;
        }
        // Every record in a group shares bizType and pageName, so the first record supplies the
        // two values passed to buildUrl.
        String appKey = metricRecordList.get(0).bizType;
        String appSecret = metricRecordList.get(0).pageName;
        String urlStr = urlFormatter.buildUrl(appKey, appSecret);
        if (debug) {
            Log.d(MetricDataSendHelper.class.getSimpleName(), "url URL : " + urlStr);
        }

        HttpURLConnection con = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            URL url = new URL(urlStr);
            con = (HttpURLConnection) url.openConnection();
            con.setReadTimeout(15000);
            con.setConnectTimeout(15000);
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setRequestMethod("POST");

            byte[] data = urlFormatter.buildBody(metricRecordList).getBytes();
            data = MonitorUtils.compress(data);

            os = con.getOutputStream();
            os.write(data);

            is = con.getInputStream();

            // Only 2xx counts as success: 204 / 100 is 2, while 302 / 100 is 3; either way the
            // result is only logged.
            int responseCode = con.getResponseCode();
            boolean success = responseCode / 100 == 2;
            if (success) {
                if (debug) {
                    Log.d(MetricDataSendHelper.class.getSimpleName(), "Metric report send success, code: " + responseCode);
                }
            } else {
                if (debug) {
                    Log.e(MetricDataSendHelper.class.getSimpleName(), "Failed to send Metric report, code: "
                            + responseCode);
                }
            }
        } catch (Exception e) {
            // Any exception is swallowed here; this group's records were already removed from
            // pendingRecords and are not re-queued.
            if (debug) {
                e.printStackTrace();
                Log.e(MetricDataSendHelper.class.getSimpleName(), "Failed to send Metric report");
            }
        } finally {
            // Each close has its own try, so a failure closing the output stream does not skip
            // closing the input stream or disconnecting.
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * Public trigger used by MetricReporterRegistry.flushAll; sends whatever is pending even when
     * below batchSize.
     */
    @Override
    public void flush() {
        flushPendingRecords();
    }
}
