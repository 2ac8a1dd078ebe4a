package com.dianping.monitor.impl;

import android.content.Context;

import com.dianping.monitor.MonitorService;
import com.dianping.monitor.metric.MetricDataSendHelper;
import com.dianping.monitor.metric.MetricRecord;
import com.dianping.monitor.metric.MetricTextFormatter;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base monitor of an app id. Each record is kept and sent with the others in batches (20 records,
 * or what has waited 5 s) to the monitor collector, {@code http://monitor.example/api/monitor/v1}
 * (its host is set through {@code com.dianping.ApiHostConfig}), as the text of {@link MetricTextFormatter}
 * headed by the app id and the union id.
 */
public abstract class MonitorConfig implements MonitorService {
    public static boolean DEBUG = false;

    private static final String URL = "http://monitor.example/api/monitor/v1";
    private static final Random random = new Random();

    private final int appId;
    private final MetricDataSendHelper sender;
    private final Map<String, Long> eventStarts = new ConcurrentHashMap<>();
    private final Map<String, MetricRecord> events = new ConcurrentHashMap<>();

    public MonitorConfig(Context context, int appId) {
        this.appId = appId;
        sender = new MetricDataSendHelper(new MetricDataSendHelper.MetricRequestFormatter() {
            @Override
            public String buildUrl(String bizType, String pageName) {
                return com.dianping.ApiHostConfig.getInstance().resolveUrl(URL);
            }

            @Override
            public String buildBody(List<MetricRecord> records) {
                return MetricTextFormatter.format(Arrays.asList(String.valueOf(MonitorConfig.this.appId), getUnionid()), records);
            }
        }, 20, 5000);
    }

    /**
     * The id of this installation sent with the records.
     */
    protected abstract String getUnionid();

    private MetricRecord record(long time, String command) {
        MetricRecord record = new MetricRecord();
        record.bizType = String.valueOf(appId);
        record.pageName = "";
        record.timestamp = (time == 0 ? System.currentTimeMillis() : time) / 1000;
        record.tags = new LinkedHashMap<>();
        record.tags.put("command", command);
        record.values = new LinkedHashMap<>();
        return record;
    }

    @Override
    public void pv(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime) {
        pv4(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime, null, null);
    }

    /**
     * Records the addresses a host resolved to (null: it did not resolve).
     */
    public void uploadDNS(String host, java.util.List<String> addresses) {
        MetricRecord record = record(0, "dns");
        record.tags.put("host", host);
        record.tags.put("ip", addresses == null ? "" : android.text.TextUtils.join(",", addresses));
        sender.addRecord(record);
    }

    @Override
    public void pv4(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip, String extend) {
        MetricRecord record = record(time, command);
        record.tags.put("code", String.valueOf(code));
        record.tags.put("network", String.valueOf(network));
        record.tags.put("tunnel", String.valueOf(tunnel));
        if (ip != null) {
            record.tags.put("ip", ip);
        }
        record.extraInfo = extend;
        record.values.put("request", Collections.singletonList((float) requestBytes));
        record.values.put("response", Collections.singletonList((float) responseBytes));
        record.values.put("time", Collections.singletonList((float) responseTime));
        sender.addRecord(record);
    }

    /** A record of which samplingRate in 100 are kept (100: all, 0: none). */
    public void pv4(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip, String extend, int samplingRate) {
        if (random.nextInt(100) < samplingRate) {
            pv4(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime, ip, extend);
        }
    }

    /** Starts timing the steps of an event (such as a page load). */
    public void startEvent(String event) {
        eventStarts.put(event, System.currentTimeMillis());
        events.put(event, record(0, event));
    }

    /** A step of the event is reached: its time since the start is kept. */
    public void addEvent(String event, int step) {
        MetricRecord record = events.get(event);
        if (record != null) {
            record.values.put(String.valueOf(step), Collections.singletonList((float) (System.currentTimeMillis() - eventStarts.get(event))));
        }
    }

    /** The event is over: its steps are sent. */
    public void sendEvent(String event) {
        MetricRecord record = events.remove(event);
        if (record != null) {
            sender.addRecord(record);
        }
    }
}
