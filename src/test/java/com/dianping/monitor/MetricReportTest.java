/*
 * Sends Picasso metrics through the metric reporter to a local LogServer and reads the uploaded
 * body back. The test points the metric host at the server, reports one builder twice, forces a
 * flush, then polls the server for the request. It gunzips the body and checks its tab-separated
 * lines. tearDown removes the host override so later tests are not sent to a stopped server.
 */
package com.dianping.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dianping.monitor.metric.MetricReporterRegistry;
import com.dianping.monitor.picasso.PicassoMetricBuilder;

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

import servers.LogServer;

@RunWith(RobolectricTestRunner.class)
public class MetricReportTest {
    private LogServer log;

    @After
    public void tearDown() {
        com.dianping.a.a().setHost("metric.example", null);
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
        // The "metric.example" host is redirected to the local server for this test.
        com.dianping.a.a().setHost("metric.example", log.base());

        PicassoMetricBuilder metric = new PicassoMetricBuilder(7, RuntimeEnvironment.getApplication(), "job list", "key", "secret");
        metric.putValues("load time", Arrays.asList(100f, 0.00001f)).putTag("net", "wifi");
        // The builder is reported twice, the second time after only a tag was added. After the
        // flush, both reports arrive in a single request body.
        metric.report();
        metric.putTag("only", "tag");
        metric.report();
        MetricReporterRegistry.getInstance().flushAll();

        List<byte[]> bodies = log.bodies("/api/metric/v1");
        // The upload runs on another thread, so the list is polled every 10 ms, for up to 500 × 10
        // ms = 5 s.
        for (int i = 0; i < 500 && bodies.isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals(1, bodies.size());
        String[] lines = gunzip(bodies.get(0)).split("\n");
        assertEquals("1\t1", lines[0]);
        assertTrue(lines[2].startsWith("1\t0\t1\t1"));
        // The name "load time" is sent with its space removed. 0.00001f is written as plain
        // "0.00001", not in the exponent form Float.toString gives ("1.0E-5").
        assertTrue(Arrays.asList(lines).contains("loadtime\t100\t0.00001"));
    }
}
