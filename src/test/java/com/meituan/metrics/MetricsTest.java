package com.meituan.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Debug;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.FrameMetrics;

import com.example.reportserver.ReportServer;
import com.meituan.metrics.cache.MetricsCache;
import com.meituan.metrics.config.ConfigManager;
import com.meituan.metrics.interceptor.Interceptor;
import com.meituan.metrics.lifecycle.ActivityLifecycleMonitor;
import com.meituan.metrics.model.MetricsModel;
import com.meituan.metrics.net.report.ReportManager;
import com.meituan.metrics.util.thread.ThreadManager;
import com.meituan.metrics.util.thread.ThreadTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDebug;
import org.robolectric.shadows.FrameMetricsBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MetricsTest {

    public static class PageActivity extends Activity implements PageNameProvider, PageInfoProvider {
        @Override
        public String getPageName() {
            return "metrics-test-page";
        }

        @Override
        public Map<String, Object> getPageInfo(String path) {
            return Collections.<String, Object>singletonMap("from", path);
        }
    }

    private ReportServer server;

    @Before
    public void setUp() throws Exception {
        server = new ReportServer();
        ReportManager.reportUrl = server.url("/report");
        ConfigManager.configUrl = server.url("/config");
        // ZPApplication started metrics once per process, with the first test's Application.
        Application app = RuntimeEnvironment.getApplication();
        if (MetricsApp.getInstance().getContext() != app) {
            app.registerActivityLifecycleCallbacks(ActivityLifecycleMonitor.getInstance());
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The device's quick PSS reading: 50 MB. */
    @Implements(Debug.class)
    public static class PssShadow extends ShadowDebug {
        @Implementation
        protected static long getPss() {
            return 51200;
        }
    }

    @Test
    @Config(shadows = PssShadow.class)
    public void pageMetricsAreSampledAndSentWhenTheAppGoesToTheBackground() throws Exception {
        ActivityController<PageActivity> page = Robolectric.buildActivity(PageActivity.class).setup();
        idleSampler();
        shadowOf(Looper.getMainLooper()).idle();
        long vsync = 5000000000L;
        for (int i = 0; i < 120; i++) {
            long duration = i == 60 ? 50000000L : 16000000L;
            shadowOf(page.get().getWindow()).reportOnFrameMetricsAvailable(new FrameMetricsBuilder()
                    .setMetric(FrameMetrics.INTENDED_VSYNC_TIMESTAMP, vsync)
                    .setMetric(FrameMetrics.TOTAL_DURATION, duration).build());
            vsync += Math.max(duration, 16666667L);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        page.pause();
        idleSampler();
        page.stop();
        idleSampler();
        drainMetricsThread();

        List<String> pageTypes = new ArrayList<>();
        List<String> processTypes = new ArrayList<>();
        double fps = 0;
        for (String report : server.reports) {
            JSONObject body = new JSONObject(report);
            assertEquals("Android", body.getJSONObject("env").getString("os"));
            JSONArray metrics = body.getJSONArray("metrics");
            for (int i = 0; i < metrics.length(); i++) {
                JSONObject metric = metrics.getJSONObject(i);
                JSONObject tags = metric.getJSONArray("metrics").getJSONObject(0).getJSONObject("tags");
                if ("metrics-test-page".equals(tags.optString("pageName"))) {
                    pageTypes.add(metric.getString("type") + "/" + tags.getString("from"));
                    if (metric.getString("type").startsWith("mobile.memory")) {
                        assertEquals("50.00", metric.getJSONArray("metrics").getJSONObject(0).getString("value"));
                    }
                    if (metric.getString("type").startsWith("mobile.fps")) {
                        fps = metric.getJSONArray("metrics").getJSONObject(0).getDouble("value");
                    }
                } else if (tags.has("processName")) {
                    processTypes.add(metric.getString("type"));
                }
            }
        }
        assertTrue(pageTypes.toString(), pageTypes.contains("mobile.cpu.v2/cpu"));
        assertTrue(pageTypes.toString(), pageTypes.contains("mobile.fps.page.avg.v2/fps"));
        assertTrue(pageTypes.toString(), pageTypes.contains("mobile.memory.v2/memory"));
        assertTrue(processTypes.toString(), processTypes.contains("mobile.process.cpu"));
        assertTrue("fps " + fps, fps > 58 && fps < 60);
    }

    @Test
    @Config(instrumentedPackages = "com.meituan.metrics.util") // TimeUtil's clock follows the test's
    public void aNewSessionStartsAfterMoreThanThirtySecondsInTheBackground() {
        ActivityLifecycleMonitor monitor = ActivityLifecycleMonitor.getInstance();
        ActivityController<PageActivity> page = Robolectric.buildActivity(PageActivity.class).setup();
        String session = monitor.getSessionId();
        page.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        page.restart().start().resume();
        assertEquals(session, monitor.getSessionId());
        page.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        page.restart().start().resume();
        assertNotEquals(session, monitor.getSessionId());
        page.pause().stop().destroy();
    }

    @Test
    @Config(instrumentedPackages = "com.meituan.metrics.util")
    public void aNewSessionCountsTheActivityThatOpensItAsTheFirst() {
        ActivityLifecycleMonitor monitor = ActivityLifecycleMonitor.getInstance();
        ActivityController<PageActivity> first = Robolectric.buildActivity(PageActivity.class).setup();
        first.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        ActivityController<PageActivity> second = Robolectric.buildActivity(PageActivity.class).setup();
        assertEquals(0, monitor.getActivityCount());
        second.pause().stop().destroy();
        first.destroy();
    }

    @Test
    public void anAddedInterceptorHearsEachRecordedMetric() {
        final List<MetricsModel> heard = new CopyOnWriteArrayList<>();
        MetricsApp.getInstance().getInterceptor().addInterceptor(new Interceptor() {
            @Override
            public void onRecord(MetricsModel metricsData) {
                heard.add(metricsData);
            }

            @Override
            public void onReport(MetricsModel metricsData) {
            }
        });
        MetricsModel record = new LimitsTest.Record("heard-" + System.nanoTime(), 5);
        MetricsCache.getInstance().addRecord(record);
        MetricsCache.getInstance().drainRecords(new ArrayList<MetricsModel>());
        assertTrue(heard.contains(record));
    }

    static void idleSampler() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && "metrics sampler".equals(thread.getName())) {
                shadowOf(((HandlerThread) thread).getLooper()).idle();
            }
        }
    }

    static void drainMetricsThread() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        ThreadManager.getInstance().execute(new ThreadTask() {
            @Override
            public void doTask() {
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }
}
