/*
 * Collects tags and metric values for one Picasso page and turns them into a MetricRecord for a
 * reporter obtained from PicassoReporterFactory. Callers put values and tags, then call report.
 * report adds the app version tag, submits a snapshot and clears the builder for reuse. Values can
 * be dropped at put time according to the reporter's sample rate for their key.
 */
package com.dianping.monitor.picasso;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.monitor.MonitorUtils;
import com.dianping.monitor.impl.MetricBuilder;
import com.dianping.monitor.metric.MetricRecord;
import com.dianping.monitor.metric.MetricReporter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class PicassoMetricBuilder implements MetricBuilder {
    /**
     * Static and shared by all instances; filled by the first constructor that sees them empty and
     * reused afterwards.
     */
    private static String protocolVersion;
    private static String appVersion;

    private final Map<String, String> tags = new ConcurrentHashMap<>();
    private final Map<String, List<Float>> values = new ConcurrentHashMap<>();
    private final MetricReporter reporter;
    private final String bizType;
    private final String pageName;
    private String extraInfo;

    public PicassoMetricBuilder(int bizType, Context context, String picassoPageName, String nvpAppKey, String nvpSecKey) {
        if (TextUtils.isEmpty(protocolVersion)) {
            protocolVersion = String.valueOf(1); // 协议版本固定为1
        }
        if (TextUtils.isEmpty(appVersion)) {
            appVersion = String.valueOf(MonitorUtils.getVersionCode(context));
        }
        this.bizType = String.valueOf(bizType);
        this.pageName = picassoPageName != null ? picassoPageName : "";
        this.reporter = PicassoReporterFactory.getReporter(context, nvpAppKey, nvpSecKey);

    }

    public MetricBuilder putValues(String key, List<Float> value) {
        if (key == null || value == null) {
            return this;
        }

        // Rate is in thousandths: a value is kept when a uniform draw in 0..1000 is at most rate,
        // so rate 250 keeps 251 of 1001 outcomes. Rate 0 still keeps draw 0, and 1000 or more
        // keeps everything.
        int rate = reporter.getSampleRate(key);
        if (rate != -1) { // 不为-1， 则按采样比上报
            int sampleData = new Random().nextInt(1001); // 结果为0～1000
            if (sampleData > rate) { // 该条指标不满足采样条件, 直接返回
                return this;
            }
        }

        if (!"".equals(key)) { // 禁止用空字符作key
            values.put(key, value);
        }
        return this;
    }

    @Override
    public MetricBuilder putTag(String key, String value) {
        if (key == null || value == null) {
            return this;
        }

        if (!"".equals(key)) { // 禁止用空字符作key
            tags.put(key, value);
        }
        return this;
    }

    private void reset() {
        values.clear();
        tags.clear();
        extraInfo = "";
    }

    /**
     * A missing bizType, appVersion or protocolVersion, or no values, drops the record; reset in
     * finally clears the builder in every case.
     */
    private void submit() {
        try {
            if (TextUtils.isEmpty(bizType)
                    || TextUtils.isEmpty(appVersion)
                    || TextUtils.isEmpty(protocolVersion)) {
                return;
            }

            if (values.isEmpty()) { // values 为空直接返回
                return;
            }
            MetricRecord record = new MetricRecord();
            record.bizType = this.bizType;
            record.pageName = this.pageName;
            // Copies the maps so later puts or the reset in finally do not alter the record
            // already handed to the reporter.
            record.tags = new HashMap<>(this.tags);
            record.values = new HashMap<>(this.values);
            // Converts milliseconds to whole seconds, the unit MetricRecord's timestamp uses.
            record.timestamp = System.currentTimeMillis() / 1000;
            record.extraInfo = this.extraInfo;
            reporter.addRecord(record);
        } finally {
            reset();
        }
    }

    /**
     * The version tag goes into the same tags map that submit copies, so every reported record
     * carries it unless appVersion is empty.
     */
    public void report() {
        // 上报时把版本号作为tag加入
        putTag("version", appVersion);

        submit();
    }
}
