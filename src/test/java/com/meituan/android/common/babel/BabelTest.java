package com.meituan.android.common.babel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.meituan.android.common.holmes.Holmes;
import com.meituan.android.common.holmes.trace.TraceManager;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.common.horn.HornManager;
import com.meituan.android.common.kitefly.KiteFly;
import com.meituan.android.common.sniffer.SnifferManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import servers.CommonServicesServer;

/** Babel logs, sniffer reports and traces reach the KiteFly collector as the Horn configs allow. */
@RunWith(RobolectricTestRunner.class)
public class BabelTest {
    private final CommonServicesServer server = new CommonServicesServer();

    public BabelTest() throws Exception {
        HornManager.server = server.url();
        KiteFly.server = server.url();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void hornBabelRulesDecideWhichTagsUpload() throws Exception {
        server.putHorn("babel", "{\"off\":{\"direct\":{\"toggle\":false}},"
                + "\"user_off\":{\"direct\":{\"toggle\":true,\"samplerate_type\":0,\"user_samplerate\":false}},"
                + "\"counted\":{\"direct\":{\"toggle\":true,\"samplerate_type\":1,\"count_samplerate\":10000}}}");
        refreshHorn("babel");

        Babel.reportEvent("off", "a");
        Babel.reportEvent("user_off", "b");
        Babel.reportEvent("counted", "c");
        Babel.reportEvent("free", "d");
        awaitLog("free");
        JSONObject counted = awaitLog("counted");
        assertEquals("c", counted.getString("details"));
        List<String> tags = tags();
        assertFalse(tags.contains("off"));
        assertFalse(tags.contains("user_off"));
        assertEquals("sniffer", new JSONObject(server.logs.get(0)).getString("uuid"));

        Map<String, Object> message = new HashMap<>();
        message.put("city", "sh");
        BabelReporter.reportEvent("home", "open", "tap", 2.0, message, "new-user", null, null);
        JSONObject event = awaitLog("");
        assertEquals("home", event.getString("pageName"));
        assertEquals(2.0, event.getDouble("value"), 0);
        assertEquals("{\"city\":\"sh\"}", event.getString("message"));
    }

    @Test
    public void aTagLeftOutOfANewBabelConfigUploadsAgain() throws Exception {
        server.putHorn("babel", "{\"paused\":{\"direct\":{\"toggle\":false}}}");
        ActivityController<Activity> shown = refreshHorn("babel");
        Babel.reportEvent("paused", "a");
        Babel.reportEvent("open", "b");
        awaitLog("open");
        assertFalse(tags().contains("paused"));

        server.putHorn("babel", "{}");
        shown.pause().stop();
        refreshHorn("babel");
        Babel.reportEvent("paused", "c");
        assertEquals("c", awaitLog("paused").getString("details"));
    }

    @Test
    public void snifferReportsGoOutUntilHornTurnsThemOff() throws Exception {
        SnifferManager.getInstance().reportError("login", "timeout", "detail-1");
        JSONObject report = awaitLog("sniffer");
        assertEquals("login", report.getString("details"));
        assertEquals("error", report.getJSONObject("tags").getString("type"));
        assertEquals("detail-1", report.getJSONObject("tags").getString("detail"));

        server.putHorn("sniffer", "{\"enabled\":false}");
        refreshHorn("sniffer");
        int before = server.logs.size();
        SnifferManager.getInstance().reportEvent("pay", "ok", null);
        Thread.sleep(300);
        assertEquals(before, server.logs.size());

        server.putHorn("sniffer", "{\"enabled\":true}");
        refreshHorn("sniffer");
    }

    @Test
    public void tracesAreReportedWithTheAppHash() throws Exception {
        TraceManager.getInstance().trace("startup", "m-1");
        JSONObject trace = awaitLog("startup");
        assertEquals("info", trace.getString("level"));
        assertEquals(Holmes.getAppHash(), trace.getJSONObject("tags").getString("appHash"));
        assertEquals("m-1", new JSONArray(trace.getString("details")).getJSONObject(0).getString("methodNumber"));
        assertTrue(TraceManager.getInstance().isEnabled());
    }

    /** Brings the app to the foreground (Horn fetches its configs again) and waits until the key's new config is applied. */
    private ActivityController<Activity> refreshHorn(String key) throws Exception {
        HornManager.init(RuntimeEnvironment.getApplication());
        ActivityController<Activity> shown = Robolectric.buildActivity(Activity.class).setup();
        final CountDownLatch applied = new CountDownLatch(1);
        // the Horn thread answers in order, so this comes after the refetch of the earlier callbacks
        HornManager.register(key, new HornCallback() {
            @Override
            public void onChanged(boolean success, String content) {
                applied.countDown();
            }
        });
        assertTrue(applied.await(10, TimeUnit.SECONDS));
        return shown;
    }

    private List<String> tags() throws Exception {
        List<String> tags = new ArrayList<>();
        for (JSONObject log : logs()) {
            tags.add(log.getString("tag"));
        }
        return tags;
    }

    private List<JSONObject> logs() throws Exception {
        List<JSONObject> logs = new ArrayList<>();
        for (String body : new ArrayList<>(server.logs)) {
            JSONArray batch = new JSONObject(body).getJSONArray("logs");
            for (int i = 0; i < batch.length(); i++) {
                logs.add(batch.getJSONObject(i));
            }
        }
        return logs;
    }

    private JSONObject awaitLog(String tag) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (JSONObject log : logs()) {
                if (tag.equals(log.getString("tag"))) {
                    return log;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no log " + tag + " in " + server.logs);
    }
}
