/*
 * Uploads a batch of stored report records as one gzip-compressed JSON POST and tells a callback
 * whether the server accepted it. run opens the connection and calls writeReport, which streams a
 * header object of device and app fields followed by an "events" array holding each record's
 * value. run then reads the reply through readResponse, and only a reply of "ok" counts as
 * success. A thrown failure is retried after a delay while retries remain and reporting stays
 * enabled. When a callback is set, it runs once after the loop with the same list.
 */
package com.sankuai.xm.monitor.report;

import com.sankuai.xm.base.util.CountingInputStream;
import com.sankuai.xm.base.util.CountingOutputStream;
import com.sankuai.xm.base.util.IdUtils;
import com.sankuai.xm.base.util.net.TimeoutConfig;
import com.sankuai.xm.log.Logger2;
import com.sankuai.xm.monitor.ElephantMonitorService;
import com.sankuai.xm.monitor.MonitorException;
import com.sankuai.xm.monitor.ReportInfo;
import com.sankuai.xm.monitor.report.db.ReportBean;
import com.sankuai.xm.monitor.statistics.NetworkStatistics;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ReportTask implements Runnable {

    /**
     * 上报失败后重试前的等待时间
     */
    private final long[] retryDelays = {3 * 1000, 3 * 1000, 3 * 1000};

    /**
     * Counts retries after the first attempt, so a batch gets at most three attempts.
     */
    private final static int MAX_RETRY_COUNT = 2;

    private int retryCount = 0;

    /**
     * Changed through setEnabled; when false, a failed attempt ends the loop instead of retrying,
     * though the attempt already running still finishes.
     */
    private boolean reportEnabled = true;

    /* 批量的日志上报主体 */
    private List<ReportBean> reports;

    private ReportCallback callback;

    /**
     * 构造函数
     */
    public ReportTask(List<ReportBean> reports) {
        this.reports = reports;
    }

    public void setEnabled(boolean isEnabled) {
        reportEnabled = isEnabled;
    }

    private boolean isRetryExhausted() {
        return retryCount >= MAX_RETRY_COUNT;
    }

    @Override
    public void run() {
        boolean uploadSuccess = false;
        HttpURLConnection connection = null;
        // One builder serves every attempt, and it is committed only on the path where a response
        // was read.
        final NetworkStatistics.Builder statistics = NetworkStatistics.Builder.obtain();
        // 首次上报总会执行，失败后按重试次数和开关决定是否重试
        while (true) {
            InputStream gzip = null;
            Writer writer = null;
            try {
                // With nothing to send, no request is made, the loop ends and the callback
                // receives false.
                if (reports == null || reports.isEmpty()) {
                    Logger2.warn(this, "ReportTask::run:: report body is empty or null");
                    break;
                }
                TimeoutConfig timeout = new TimeoutConfig();
                URL url = new URL(ReportScheduler.getInstance().getReportUrl());
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setReadTimeout(timeout.getReadTimeout());
                connection.setConnectTimeout(timeout.getConnectTimeout());
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Content-Encoding", "gzip");
                // A new trace id is generated for each attempt, because the headers are rebuilt on
                // every pass.
                connection.setRequestProperty("M-TraceId", IdUtils.nextId() + "");
                connection.setDoOutput(true);
                statistics.url(connection.getURL()).requestHeaders(connection.getRequestProperties());

                // The counting stream sits above the gzip stream, so what it tallies is the JSON
                // before compression, while cin below wraps the raw connection stream.
                CountingOutputStream cos = new CountingOutputStream(new GZIPOutputStream(connection.getOutputStream()));
                writer = new BufferedWriter(new OutputStreamWriter(cos));
                // writeReport closes the writer, which finishes the gzip data; this has to happen
                // before the headers are requested below, because asking HttpURLConnection for
                // response headers sends the request.
                writeReport(writer);

                String encoding = null;
                // The match ignores case. The status-line entry has a null key and never matches,
                // and if several entries match, the last one wins.
                for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                    if ("Content-Encoding".equalsIgnoreCase(entry.getKey())) {
                        encoding = entry.getValue().get(0);
                    }
                }

                CountingInputStream cin = new CountingInputStream(connection.getInputStream());
                if ("gzip".equalsIgnoreCase(encoding)) {
                    gzip = new GZIPInputStream(cin);
                } else {
                    gzip = cin;
                }
                String response = readResponse(gzip);
                // Any other reply, for example "error", leaves uploadSuccess false but still
                // breaks out of the loop below, so only thrown failures lead to a retry.
                if ("ok".equalsIgnoreCase(response)) {
                    uploadSuccess = true;
                }
                statistics.status(102).requestSize(cos.getCount()).responseHeaders(connection.getHeaderFields()).responseSize(cin.getCount()).commit();
                break;
            } catch (Throwable e) {
                Logger2.error(this, "ReportTask::run:: e = " + e.getMessage());
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (gzip != null) {
                    try {
                        gzip.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Each attempt disconnects its own connection, and the next pass opens a new one.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // Trace: the first failure sleeps retryDelays[0] and sets retryCount to 1, the second
            // sleeps retryDelays[1] and sets it to 2, and the third is exhausted and breaks.
            if (!isRetryExhausted() && reportEnabled) {
                try {
                    Thread.sleep(retryDelays[retryCount++]);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restores the interrupt flag and gives up the remaining retries; the callback
                    // below still runs.
                    Thread.currentThread().interrupt();
                    break;
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                continue;
            }
            break;
        }
        if (callback != null) {
            callback.onReported(reports, uploadSuccess);
        }
    }


    /**
     * Builds the JSON text by hand. Each field helper ends with a comma, so the "events" key
     * written after the last field completes the object. Every bean's status is set before its
     * value is checked, so beans with a null value are marked too.
     */
    public void writeReport(Writer writer) throws IOException, MonitorException {
        ReportInfo reportInfo = ElephantMonitorService.getInstance().getReportInfo();
        writer.write("[{");
        writeStringField(writer, "category", reportInfo.getReportTag());
        writeStringField(writer, "ai", String.valueOf(reportInfo.getProtocolVersion()));
        writeStringField(writer, "did", reportInfo.getChannel());
        writeStringField(writer, "dtk", "");
        writeStringField(writer, "dm", reportInfo.getDeviceId());
        writeStringField(writer, "pt", "Android");
        writeStringField(writer, "pv", android.os.Build.VERSION.RELEASE);
        writeStringField(writer, "sv", reportInfo.getSdkVersion());
        writeStringField(writer, "manuf", reportInfo.getManufacturer());
        writeStringField(writer, "av", reportInfo.getAppVersion());
        writeStringField(writer, "an", reportInfo.getPackageName());
        writeStringField(writer, "build", reportInfo.getOsVersion());
        writeStringField(writer, "env", reportInfo.getEnvironment());
        writeLongField(writer, "uid", reportInfo.getUserId());
        writeStringField(writer, "chid", reportInfo.getDeviceModel());
        writeStringField(writer, "net", ElephantMonitorService.getInstance().getNetworkType() + "");
        writeStringField(writer, "apn", ElephantMonitorService.getInstance().getUniqueId());
        writeStringField(writer, "ren", reportInfo.getRoomName());
        writeStringField(writer, "rev", reportInfo.getRoomVersion());

        writer.write("\"");
        writer.write("events\":[");
        int len = reports.size();
        boolean first = true;
        // The first flag puts commas only between written values; values a, null, b produce a,b.
        for (int i = 0; i < len; i++) {
            ReportBean rb = reports.get(i);
            rb.status = 5;
            if (rb.value != null) {
                if (!first) {
                    writer.write(",");
                }
                writer.write(rb.value);
                first = false;
            }
        }
        writer.write("]");
        writer.write("}]");
        writer.close();
    }

    /**
     * For key "pt" and value "Android" this writes "pt":"Android", and a null value is written as
     * "".
     */
    private void writeStringField(Writer writer, String key, String value) throws IOException {
        if (value == null)
            value = "";

        writer.write("\"");
        writer.write(key);
        writer.write("\"");
        writer.write(":");
        writer.write("\"");
        writer.write(value);
        writer.write("\"");
        writer.write(",");
    }

    /**
     * Writes the number without quotes, for example "uid":123, then a comma.
     */
    private void writeLongField(Writer writer, String key, long value) throws IOException {
        writer.write("\"");
        writer.write(key);
        writer.write("\"");
        writer.write(":");
        writer.write(value + "");
        writer.write(",");
    }

    /**
     * Joins the lines with no separator, so a body of "ok" followed by a newline reads as "ok".
     */
    private String readResponse(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder strBuilder = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            strBuilder.append(line);
        }
        return strBuilder.toString();
    }

    public void setCallback(ReportCallback callback) {
        this.callback = callback;
    }

    /**
     * Receives the list passed to the constructor, after writeReport has set the statuses of its
     * beans.
     */
    public interface ReportCallback {
        void onReported(List<ReportBean> reports, boolean success);
    }
}
