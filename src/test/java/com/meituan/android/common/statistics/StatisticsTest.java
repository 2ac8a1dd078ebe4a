/*
 * Runs the statistics SDK against a local collector and checks what it uploads. The constructor
 * points the network layer at the local server, cuts the report delay to 100 ms and flushes what
 * is already queued. stop sets the server back to null and the delay back to 15000 ms. The tests
 * write events through screens, channels or an older analytics API. They then poll the server's
 * upload bodies through events() and awaitEvent(), which pair each entry with its "evs" object.
 */
package com.meituan.android.common.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.calmeren.mtzp.activity.BPushProcessActivity;
import com.meituan.android.common.analyse.MtAnalyzer;
import com.meituan.android.common.statistics.cache.CacheFactory;
import com.meituan.android.common.statistics.channel.Channel;
import com.meituan.android.common.statistics.network.NetworkController;
import com.meituan.android.common.statistics.quickreport.ColdLaunch;
import com.meituan.android.common.statistics.quickreport.QuickReportConfigManager;
import com.meituan.android.common.statistics.utils.SharedPreferencesHelper;
import com.meituan.android.common.unionid.IUnionIdCallback;
import com.meituan.android.common.unionid.UnionIdHandler;
import com.meituan.uuid.GetUUID;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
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
import servers.CommonServicesServer;

/** Events the screens write are stored, enriched and reported to the statistics collector. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private final CommonServicesServer server = new CommonServicesServer();
    private final Application app = RuntimeEnvironment.getApplication();

    public StatisticsTest() throws Exception {
        NetworkController.server = server.url();
        StatisticsHandler.reportDelay = 100;
        // a batch the app's start scheduled with the former delay goes now
        StatisticsHandler.getInstance().flush();
    }

    @After
    public void stop() {
        server.stop();
        NetworkController.server = null;
        StatisticsHandler.reportDelay = 15000;
    }

    @Test
    public void pushClickOfTheScreenReachesTheCollectorWithItsEnvironment() throws Exception {
        assertTrue(Statistics.isInitialized());
        // Opening the push activity with a view intent writes a click event, which the short delay
        // soon uploads.
        Robolectric.buildActivity(BPushProcessActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("mtzp://push?url=https%3A%2F%2Fjobs.example%2Fb"))).setup();

        // event[0] is the uploaded entry, which holds the category and env. event[1] is its evs
        // object.
        JSONObject[] event = awaitEvent("b_mtzp_ialw0skn_mc");
        JSONObject evs = event[1];
        assertEquals("mtzp", event[0].getString("category"));
        assertEquals("MC", evs.getString("nm"));
        assertEquals("c_mtzp_15l92e17", evs.getString("val_cid"));
        assertEquals("gnb1", evs.getJSONObject("val_lab").getString("pushType"));
        assertTrue(evs.getLong("seq") > 0);
        assertTrue(evs.has("report_tm"));
        assertTrue(evs.has("cache_time"));
        assertTrue(evs.getBoolean("valid_ct"));
        JSONObject env = event[0].getJSONObject("env");
        assertEquals(GetUUID.getInstance().getUUID(app), env.getString("uuid"));
        assertFalse(env.getString("msid").isEmpty());
        assertEquals("4.26.0", env.getString("sdk_ver"));
        // Once the upload succeeds, the database cache drains to zero.
        awaitTrue(() -> CacheFactory.getDBCacheHandler(app).getCount(Long.MAX_VALUE) == 0);
    }

    @Test
    public void quickReportConfigSendsListedEventsAtOnce() throws Exception {
        // With a 600000 ms (10 min) delay, the regular timer does not fire within the 10 s waits
        // below.
        StatisticsHandler.reportDelay = 600000;
        server.publishQuickConfig("quick-mtzp", 3, "{\"fileName\":\"quick-mtzp\",\"cnfver\":3,\"bids\":[\"b_quick\"]}");
        // Waits for any earlier config load to finish before loading again.
        awaitTrue(() -> !QuickReportConfigManager.isLoadingConfig);
        ColdLaunch.getInstance().loadConfig(app, Statistics.getEnvironment());
        awaitTrue(() -> QuickReportConfigManager.getInstance().getConfigInfo() != null
                && "quick-mtzp".equals(QuickReportConfigManager.getInstance().getConfigInfo().getFileName()));
        // The latest config request carries the SDK version.
        assertEquals("4.26.0", server.configRequests.get(server.configRequests.size() - 1).get("sdkVersion"));

        Statistics.getChannel("mtzp").writeModelClick("page", "b_slow", null, "c_page");
        Statistics.getChannel("mtzp").writeModelClick("page", "b_quick", null, "c_page");
        // Both events must arrive within the waits: the listed one, and the unlisted one written
        // just before it.
        assertNotNull(awaitEvent("b_quick"));
        assertNotNull(awaitEvent("b_slow"));
    }

    @Test
    public void eventsStayCachedWhileTheCollectorIsDownAndGoOutLater() throws Exception {
        StatisticsHandler.reportDelay = 600000;
        // Points uploads at a loopback port where the upload fails.
        NetworkController.server = "http://127.0.0.1:1";
        Statistics.getChannel("mtzp").writeModelView("page", "b_offline", null, "c_page");
        StatisticsHandler.getInstance().flush();
        // After the failed flush the event is still in the database, and it is checked again 300
        // ms later.
        awaitTrue(() -> CacheFactory.getDBCacheHandler(app).getCount(Long.MAX_VALUE) > 0);
        Thread.sleep(300);
        assertTrue(CacheFactory.getDBCacheHandler(app).getCount(Long.MAX_VALUE) > 0);

        NetworkController.server = server.url();
        // Pointing back at the collector and flushing again sends the cached event.
        StatisticsHandler.getInstance().flush();
        assertNotNull(awaitEvent("b_offline"));
    }

    @Test
    public void clicksTakeThePageOfTheirKeyAndPageViewsChainRequestIds() throws Exception {
        Channel channel = Statistics.getChannel("mtzp");
        channel.writePageView("key-a", "c_a", null);
        // The request id of key-a's page view.
        String first = Statistics.getRequestId();
        channel.writePageView("key-b", "c_b", null);
        channel.writeModelClick("key-a", "b_on_a", null);
        // Without a key, getPageName returns the latest page. With a key it returns that key's
        // page.
        assertEquals("c_b", Statistics.getPageName());
        assertEquals("c_a", Statistics.getPageName("key-a"));

        JSONObject click = awaitEvent("b_on_a")[1];
        // The click under key-a takes c_a and the request id of key-a's page view, even though
        // key-b was viewed later.
        assertEquals("c_a", click.getString("val_cid"));
        assertEquals(first, click.getString("req_id"));
        JSONObject viewB = null;
        for (JSONObject[] e : events()) {
            if ("c_b".equals(e[1].optString("val_cid")) && "PV".equals(e[1].optString("nm"))) {
                viewB = e[1];
            }
        }
        // key-b's page view refers back to the request id of key-a's view.
        assertEquals(first, viewB.getString("refer_req_id"));
        assertNull(Statistics.getPageName("key-unknown"));
    }

    @Test
    public void switchedOffStatisticsStoreNothingAndOldAnalyticsEventsGoThroughTheCollector() throws Exception {
        // With the switch off, the click is never cached.
        SharedPreferencesHelper.getInstance(app).saveSwitch(false);
        Statistics.getChannel("mtzp").writeModelClick("page", "b_while_off", null, "c_page");
        Thread.sleep(300);
        assertEquals(0, CacheFactory.getDBCacheHandler(app).getCount(Long.MAX_VALUE));
        SharedPreferencesHelper.getInstance(app).saveSwitch(true);

        MtAnalyzer.getInstance().logEvent("share", "wechat");
        JSONObject[] share = null;
        // Polls for up to 10 s and sleeps 20 ms per pass in the loop's update clause.
        for (long end = System.currentTimeMillis() + 10000; share == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            for (JSONObject[] e : events()) {
                if ("share".equals(e[1].optString("val_act"))) {
                    share = e;
                }
            }
        }
        // An analytics event arrives with category "analyse", its action in val_act and its value
        // in val_lab.val.
        assertEquals("analyse", share[0].getString("category"));
        assertEquals("wechat", share[1].getJSONObject("val_lab").getString("val"));
        for (JSONObject[] e : events()) {
            assertFalse("b_while_off".equals(e[1].optString("val_bid")));
        }
    }

    @Test
    public void unionIdIsFetchedOnceForThisDeviceAndKept() throws Exception {
        UnionIdHandler.server = server.url();
        final String[] answer = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        UnionIdHandler.getSingleInstance(app).getUnionId(new IUnionIdCallback() {
            @Override
            public void onCall(String unionId) {
                answer[0] = unionId;
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The local server answers "oneid-" plus the device UUID, and Statistics then returns the
        // same id.
        assertEquals("oneid-" + GetUUID.getInstance().getUUID(app), answer[0]);
        assertEquals(answer[0], Statistics.getUnionId());
        UnionIdHandler.server = "https://oneid.example";
    }

    /**
     * Polls every 20 ms for up to 10 s and returns the first event whose val_bid matches.
     * Otherwise it throws, listing every body received.
     */
    private JSONObject[] awaitEvent(String bid) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (JSONObject[] e : events()) {
                if (bid.equals(e[1].optString("val_bid"))) {
                    return e;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no event " + bid + " in " + server.statistics);
    }

    /** Each uploaded event as {entry, evs}. */
    private List<JSONObject[]> events() throws Exception {
        List<JSONObject[]> list = new ArrayList<>();
        // Iterates over a copy of the list, since uploads may be appended while the test reads it.
        // Each body is a JSON array of entries.
        for (String body : new ArrayList<>(server.statistics)) {
            JSONArray batch = new JSONArray(body);
            for (int i = 0; i < batch.length(); i++) {
                list.add(new JSONObject[]{batch.getJSONObject(i), batch.getJSONObject(i).getJSONObject("evs")});
            }
        }
        return list;
    }

    /**
     * Calls the condition at least once. It throws once the condition is still false after 10 s.
     */
    static void awaitTrue(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
