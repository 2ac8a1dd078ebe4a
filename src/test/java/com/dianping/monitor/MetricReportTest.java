package com.dianping.monitor;

import static com.dianping.picassocontroller.vc.PicassoVcListenerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dianping.monitor.metric.MetricReporterRegistry;
import com.dianping.monitor.picasso.PicassoMetricBuilder;
import com.meituan.android.base.BaseConfig;
import com.meituan.android.cipstorage.CipStorageCenter;
import com.meituan.android.singleton.OkHttpClientHolder;
import com.sankuai.meituan.common.net.NetMonitor;
import com.squareup.okhttp.Request;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

import servers.ApiServer;
import servers.LogServer;

@RunWith(RobolectricTestRunner.class)
public class MetricReportTest {
    private LogServer log;

    @After
    public void tearDown() {
        com.dianping.ApiHostConfig.getInstance().setHost("metric.example", null);
        com.dianping.ApiHostConfig.getInstance().setHost("monitor.example", null);
        log.stop();
    }

    private static String gunzip(byte[] data) throws Exception {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void reportedMetricIsFlushedAsGzippedTextGroupedByPage() throws Exception {
        log = new LogServer();
        com.dianping.ApiHostConfig.getInstance().setHost("metric.example", log.base());

        PicassoMetricBuilder metric = new PicassoMetricBuilder(7, RuntimeEnvironment.getApplication(), "job list", "key", "secret");
        metric.putValues("load time", Arrays.asList(100f, 0.00001f)).putTag("net", "wifi");
        metric.report();
        metric.putTag("only", "tag");
        metric.report();
        MetricReporterRegistry.getInstance().flushAll();

        List<byte[]> bodies = log.bodies("/api/metric/v1");
        for (int i = 0; i < 500 && bodies.isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals(1, bodies.size());
        String[] lines = gunzip(bodies.get(0)).split("\n");
        assertEquals("1\t1", lines[0]);
        assertTrue(lines[2].startsWith("1\t0\t1\t1"));
        assertTrue(Arrays.asList(lines).contains("loadtime\t100\t0.00001"));
    }

    @Test
    public void requestsOfTheAppsClientSendTheirMonitorRecordsToTheCollector() throws Exception {
        log = new LogServer();
        com.dianping.ApiHostConfig.getInstance().setHost("monitor.example", log.base());
        ApiServer api = new ApiServer();
        CipStorageCenter.instance(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getPackageName()
                + "_preferences").setString("ADB_DEBUG_MOCK_URL", "");
        NetMonitor.getInstance(RuntimeEnvironment.getApplication()).pv4(0, "sampled/out", 0, 0, 200, 0, 0, 0, null, null, 0);
        for (String url : new String[] {api.json("/jobs", 200, "{\"code\":0}"), api.json("/gone", 405, "{}")}) {
            OkHttpClientHolder.getPrimaryClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
        }
        api.stop();

        StringBuilder sent = new StringBuilder();
        waitFor(() -> {
            sent.setLength(0);
            for (byte[] batch : log.bodies("/api/monitor/v1")) {
                sent.append(gunzip(batch));
            }
            return sent.indexOf("127.0.0.1/gone") >= 0;
        });
        String body = sent.toString();
        assertTrue(body.contains("\n10\t" + BaseConfig.uuid + "\n"));
        assertTrue(body.contains("command\t127.0.0.1/jobs\tcode\t10000"));
        assertTrue(body.contains("command\t127.0.0.1/gone\tcode\t405"));
        assertTrue(body.contains("command\tdns\thost\t127.0.0.1"));
        assertFalse(body.contains("sampled/out"));
    }
}
