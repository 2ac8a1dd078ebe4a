package com.dianping.monitor.picasso;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.dianping.monitor.MonitorUtils;
import com.dianping.monitor.metric.MetricDataSendHelper;
import com.dianping.monitor.metric.MetricRecord;
import com.dianping.monitor.metric.MetricReporter;
import com.dianping.monitor.metric.MetricReporterRegistry;
import com.dianping.monitor.metric.MetricTextFormatter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One metric reporter per app key, registered with {@link MetricReporterRegistry}. Batches of 20
 * records, or what has waited 5 s, go to the metric server as text:
 * {@code http://metric.example/api/metric/v1?bizType=&page=&appKey=&secKey=}.
 */
public class PicassoReporterFactory {
    private static final Map<String, MetricReporter> reporters = new HashMap<>();

    public static synchronized MetricReporter getReporter(Context context, final String appKey, final String secKey) {
        MetricReporter reporter = reporters.get(appKey);
        if (reporter == null) {
            final List<String> header = Arrays.asList("android", Build.VERSION.RELEASE, String.valueOf(MonitorUtils.getVersionCode(context)));
            MetricDataSendHelper helper = new MetricDataSendHelper(new MetricDataSendHelper.MetricRequestFormatter() {
                @Override
                public String buildUrl(String bizType, String pageName) {
                    String url = Uri.parse("http://metric.example/api/metric/v1").buildUpon()
                            .appendQueryParameter("bizType", bizType)
                            .appendQueryParameter("page", pageName)
                            .appendQueryParameter("appKey", appKey)
                            .appendQueryParameter("secKey", secKey).build().toString();
                    return com.dianping.ApiHostConfig.getInstance().resolveUrl(url);
                }

                @Override
                public String buildBody(List<MetricRecord> records) {
                    return MetricTextFormatter.format(header, records);
                }
            }, 20, 5000);
            helper.refreshConfig();
            MetricReporterRegistry.getInstance().register(helper);
            reporter = helper;
            reporters.put(appKey, reporter);
        }
        return reporter;
    }
}
