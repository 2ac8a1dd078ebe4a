package com.meituan.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.reportserver.ReportServer;
import com.meituan.android.cipstorage.CipStorageCenter;
import com.meituan.metrics.cache.MetricsCache;
import com.meituan.metrics.cache.db.CacheDbHelper;
import com.meituan.metrics.config.ConfigManager;
import com.meituan.metrics.model.MetricsModel;
import com.meituan.metrics.sampler.fps.FpsMetric;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rules under the metrics jobs: remote daily limits, stored daily counts, FPS arithmetic. */
@RunWith(RobolectricTestRunner.class)
public class LimitsTest {

    static class Record extends MetricsModel {
        final String key;
        final double value;

        Record(String key, double value) {
            this.key = key;
            this.value = value;
        }

        @Override
        protected void fillJson(JSONObject jsonObject) {
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public String getCategory() {
            return "limit-category";
        }

        @Override
        public double getValue() {
            return value;
        }
    }

    @Test
    public void remoteDailyLimitsStopAPageButLetNormalValuesThrough() throws Exception {
        ReportServer server = new ReportServer();
        ConfigManager.configUrl = server.url("/config");
        server.setConfig("{\"v1\":{\"dayLimitPerPage\":2,\"cpuSampleRate\":{\"slow-page\":-1},"
                + "\"normalRanges\":[{\"category\":\"limit-category\",\"min\":0,\"max\":10}]}}");
        try {
            ConfigManager.getInstance().fetchRemoteConfig();
            MetricsTest.drainMetricsThread();
            assertEquals(-1, ConfigManager.getInstance().getCpuSampleRate("slow-page"));
            assertEquals(1000, ConfigManager.getInstance().getCpuSampleRate("other-page"));

            String key = "limited-" + System.nanoTime();
            MetricsCache cache = MetricsCache.getInstance();
            cache.addRecord(new Record(key, 50));
            cache.addRecord(new Record(key, 50));
            cache.addRecord(new Record(key, 50));
            cache.addRecord(new Record(key, 5));
            List<MetricsModel> queued = new ArrayList<>();
            cache.drainRecords(queued);
            List<Double> values = new ArrayList<>();
            for (MetricsModel model : queued) {
                if (key.equals(model.getKey())) {
                    values.add(model.getValue());
                }
            }
            List<Double> expected = new ArrayList<>();
            expected.add(50.0);
            expected.add(50.0);
            expected.add(5.0);
            assertEquals(expected, values);
        } finally {
            server.setConfig("{}");
            ConfigManager.getInstance().fetchRemoteConfig();
            MetricsTest.drainMetricsThread();
            server.stop();
        }
    }

    @Test
    public void storedCountsLastForTheDayOnly() {
        CipStorageCenter storage = CipStorageCenter.instance(RuntimeEnvironment.getApplication(), "metrics_cache", 2);
        CacheDbHelper.init(storage);
        Map<String, Integer> counts = new HashMap<>();
        counts.put("page-a", 3);
        CacheDbHelper.saveRecords("reportRecord_", counts, storage);
        CacheDbHelper.saveCount("reportcount", 3, storage);

        CacheDbHelper.init(storage);
        assertEquals(counts, CacheDbHelper.loadRecords("reportRecord_", storage, new HashMap<String, Integer>()));
        assertEquals(3, CacheDbHelper.loadCount("reportcount", storage));

        storage.setString("record_day", "20000101");
        CacheDbHelper.init(storage);
        assertTrue(CacheDbHelper.loadRecords("reportRecord_", storage, new HashMap<String, Integer>()).isEmpty());
        assertEquals(0, CacheDbHelper.loadCount("reportcount", storage));
    }

    @Test
    public void fpsCountsJankAndFreezesAndAveragesOverTheSpan() {
        FpsMetric metric = new FpsMetric("page", "fps-page", 60);
        assertFalse(metric.isValid());
        metric.addFrameDuration(16000000L);
        metric.addFrameDuration(20000000L);
        metric.addFrameDuration(800000000L);
        metric.addFrameDuration(16000000L);
        metric.lastFrameTimeNs = 1000000000L;
        metric.updateFps(3000000000L, 120);
        assertEquals(60.0, metric.getValue(), 0.01);
        assertEquals(2, metric.jankCount);
        assertEquals(1, metric.freezeCount);
        Map<String, Object> map = metric.toMetricsMap();
        assertEquals(4, map.get("frameCount"));
        assertEquals(0.5f, (Float) map.get("jankFrameRate"), 0.001f);
        metric.fpsMin = 55;
        assertTrue(metric.isValid());
        assertEquals("mobile.fps.page.avg.v2", metric.getMetricType());
    }

    @Test
    public void fpsVarianceKeepsTheFractionOfEachFrame() {
        FpsMetric metric = new FpsMetric("page", "fps-page", 60);
        metric.addFrameDuration(16500000L);
        metric.addFrameDuration(16500000L);
        metric.updateFps(1000000000L, 2);
        assertEquals(0f, (Float) metric.toMetricsMap().get("jankFrameVarianceAvg"), 0.001f);
    }
}
