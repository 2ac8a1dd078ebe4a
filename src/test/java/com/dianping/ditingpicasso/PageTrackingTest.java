/*
 * Robolectric tests that drive tracked pages and check the events their statistics reach a local
 * collector server. The constructor points the network controller at the collector and shortens
 * the report delay, and stop() puts both statics back after each test. event() polls the uploads
 * for a named event; between passes it flushes the handler, lays the page out again and advances
 * the main looper so exposure and click tracking can run. trackedPage() loads a small Picasso
 * script page with a given statistics provider and checks its exposure, its click and the single
 * exposure. The first three tests reuse it with different providers and labels; the last drives
 * the page-track API directly.
 */
package com.dianping.ditingpicasso;

import static com.dianping.picassocontroller.vc.PicassoVcListenerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.dianping.diting.Diting;
import com.dianping.diting.PageParams;
import com.dianping.diting.ParamKey;
import com.dianping.jscore.model.JSONBuilder;
import com.dianping.mtcontent.statismanager.PicassoStatisticsProvider;
import com.dianping.picasso.PicassoView;
import com.dianping.picassocontroller.statis.PageStatisListener;
import com.dianping.picassocontroller.vc.PicassoVcListener;
import com.meituan.android.common.statistics.StatisticsHandler;
import com.meituan.android.common.statistics.network.NetworkController;
import com.soldedor.ad.feedback.FeedbackSender;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import servers.AdServer;
import servers.CommonServicesServer;

/** Page views, page exits, and the exposures and clicks of page views, reach the collector. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageTrackingTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own collector
     * server.
     */
    private final CommonServicesServer server = new CommonServicesServer();
    /** The page under test: laid out again while waiting, as a live page is. */
    private View page;

    /**
     * Runs before each test for the same reason, and sets static state that stop() must reset.
     */
    public PageTrackingTest() throws Exception {
        NetworkController.server = server.url();
        // A 50 ms delay lets batches go out within a few polling passes; stop() restores 15000.
        StatisticsHandler.reportDelay = 50;
    }

    /**
     * Resets the statics so a stopped server's address and the short delay do not carry into later
     * tests.
     */
    @After
    public void stop() {
        server.stop();
        NetworkController.server = null;
        StatisticsHandler.reportDelay = 15000;
    }

    /** The uploaded event of that name and bid (or cid), once it arrives. */
    private JSONObject event(String nm, String id) throws Exception {
        // Polls for at most 10 seconds, then fails with every uploaded body in the message.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Flushing each pass uploads queued events now instead of after the report delay.
            StatisticsHandler.getInstance().flush();
            // Iterates a copy, so bodies added while scanning do not disturb the loop.
            for (String body : new ArrayList<>(server.statistics)) {
                JSONArray batch = new JSONArray(body);
                for (int i = 0; i < batch.length(); i++) {
                    JSONObject evs = batch.getJSONObject(i).getJSONObject("evs");
                    // Matches either val_bid or val_cid, so view and click events are found by bid
                    // and page events by cid.
                    if (nm.equals(evs.optString("nm"))
                            && (id.equals(evs.optString("val_bid")) || id.equals(evs.optString("val_cid")))) {
                        return evs;
                    }
                }
            }
            // Real sleep gives background threads time to upload between scans.
            Thread.sleep(20);
            // Before trackedPage() assigns page it is null, and no layout is requested.
            if (page != null) {
                page.requestLayout();
            }
            // Runs main-looper tasks due within the next 20 ms, such as posted layout and tracking
            // work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        throw new AssertionError("no " + nm + " " + id + " in " + server.statistics);
    }

    /**
     * Flattens every uploaded event into "nm bid" strings, for example "MV b_box_mv"; optString
     * gives "" for a missing field, so an event without a bid reads as "PV ".
     */
    private List<String> bids() throws Exception {
        List<String> list = new ArrayList<>();
        for (String body : new ArrayList<>(server.statistics)) {
            JSONArray batch = new JSONArray(body);
            for (int i = 0; i < batch.length(); i++) {
                JSONObject evs = batch.getJSONObject(i).getJSONObject("evs");
                list.add(evs.optString("nm") + " " + evs.optString("val_bid"));
            }
        }
        return list;
    }

    /**
     * Checks one tracked view end to end: its exposure and click events with the statistics' cid
     * and labels, and that a later layout sends no second exposure.
     */
    private void trackedPage(PageStatisListener provider, String prefix, String adLab) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final PicassoView view = new PicassoView(activity);
        activity.setContentView(view, new FrameLayout.LayoutParams(-1, -1));
        // For prefix "b_box" this sets view_bid "b_box_mv" and tap_bid "b_box_mc". adLab is
        // spliced before the closing brace, so it must be empty or begin with a comma.
        String stats = "{\"cid\":\"c_feed\",\"view_bid\":\"" + prefix + "_mv\",\"tap_bid\":\"" + prefix + "_mc\","
                + "\"val_lab\":{\"poi_id\":42,\"custom\":{\"tab\":\"hot\"}}" + adLab + "}";
        // A 300 by 300 group with two 100 by 100 views: the clickable "card" with full statistics,
        // and "plain" below it at y 100 with empty statistics.
        PicassoVcListener vc = new PicassoVcListener(activity, "Picasso.controller({ layout: function () {\n"
                + "  return { type: 'group', width: 300, height: 300, subviews: [\n"
                + "    { type: 'view', tag: 'card', width: 100, height: 100, statisticsInfo: '" + stats + "',\n"
                + "      onClick: function () {} },\n"
                + "    { type: 'view', tag: 'plain', y: 100, width: 100, height: 100, statisticsInfo: '{}' }] }; } });",
                new JSONBuilder().toJSONObject(), new JSONBuilder().toJSONObject());
        vc.setStatisticsProvider(provider);
        vc.setPicassoView(view);
        vc.onLoad();
        vc.onAppear();
        // The script lays out off the test thread, so the test waits until the tagged card exists.
        waitFor(() -> view.findViewWithTag("card") != null);
        // Set only now, so event() starts laying this view out again while it polls.
        page = view;

        JSONObject exposed = event("MV", prefix + "_mv");
        // the page of the event is the cid of the view's statistics
        assertEquals("c_feed", exposed.getString("page_info_key"));
        JSONObject lab = exposed.getJSONObject("val_lab");
        // The label's poi_id is the number 42; getString returns it as "42".
        assertEquals("42", lab.getString("poi_id"));
        assertEquals("hot", lab.getJSONObject("custom").getString("tab"));
        final View card = view.findViewWithTag("card");
        // The click should upload an MC event under the tap bid.
        card.performClick();
        assertEquals("c_feed", event("MC", prefix + "_mc").getString("page_info_key"));
        // the view is exposed once however often the page lays out; the clicks are not views
        view.requestLayout();
        // Waits until the card itself has been laid out again before counting the exposures.
        waitFor(() -> !card.isLayoutRequested());
        assertEquals(1, count(bids(), "MV " + prefix + "_mv"));
        assertFalse(bids().contains("MV " + prefix + "_mc"));
        vc.onDisappear();
        vc.onDestroy();
    }

    /**
     * Counts exact matches; 0 when the item is absent or the list is empty.
     */
    private static int count(List<String> list, String item) {
        int n = 0;
        for (String s : list) {
            n += s.equals(item) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void viewsOfAContentPageReportTheirExposureAndClicks() throws Exception {
        trackedPage(new PicassoStatisticsProvider(), "b_content", "");
    }

    @Test
    public void anAdViewSendsItsFeedbackAndPingsItsTrackers() throws Exception {
        AdServer ad = new AdServer();
        // The sender's host is static; it is saved here and restored in finally, even if an
        // assertion fails.
        String adHost = FeedbackSender.host;
        FeedbackSender.host = ad.url();
        // the ad client names the host app in its user agent
        PackageInfo host = new PackageInfo();
        host.packageName = "com.dianping.v1";
        host.versionName = "10.2";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(host);
        try {
            // The ad labels carry feedback id fb-9 and one view and one click tracker URL, both on
            // the ad server.
            trackedPage(new PicassoStatisticsProvider(), "b_ad", ",\"ad_lab\":{\"feedback\":\"fb-9\","
                    + "\"adviewurl\":[\"" + ad.url() + "/seen\"],\"adclickurl\":[\"" + ad.url() + "/tapped\"]}");
            // Waits up to 100 × 50 ms = 5 s for the four expected hits: two feedback posts and two
            // tracker GETs.
            for (int i = 0; i < 100 && ad.hits.size() < 4; i++) {
                Thread.sleep(50);
            }
            String hits = ad.hits.toString();
            // the view posts act 3 and pings the view tracker; the click posts act 2 and pings the click tracker
            assertTrue(hits, hits.contains("feedback=fb-9&act=3"));
            assertTrue(hits, hits.contains("GET /seen"));
            assertTrue(hits, hits.contains("feedback=fb-9&act=2"));
            assertTrue(hits, hits.contains("GET /tapped"));
            // Exactly four, so neither the extra layouts nor the polling sent a duplicate.
            assertEquals(hits, 4, ad.hits.size());
        } finally {
            FeedbackSender.host = adHost;
            ad.stop();
        }
    }

    @Test
    public void viewsOfABoxPageReportTheirExposureAndClicks() throws Exception {
        // Same page and checks as the content test, through the PicassoStatisAdapter provider.
        trackedPage(new PicassoStatisAdapter(), "b_box", "");
    }

    @Test
    public void pageAppearAndDisappearCarryThePageParams() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PageParams params = new PageParams();
        params.putAttr(ParamKey.QUERY_ID, "q7");
        params.putCustomAttr("content_id", "c9");
        // The page params are installed globally and also passed to onPageAppear.
        Diting.setGlobalParams(activity, params);
        Diting.enablePageTrack(activity, false);
        Diting.onPageAppear(activity, "c_landing", params);
        assertEquals("c_landing", Diting.getPageName(activity));
        Diting.onPageDisappear(activity, null, null);

        // Found through val_bid or val_cid by event().
        JSONObject pv = event("PV", "c_landing");
        assertEquals("q7", pv.getJSONObject("val_lab").getString("query_id"));
        // Custom attributes arrive nested under "custom" inside val_lab.
        assertEquals("c9", pv.getJSONObject("val_lab").getJSONObject("custom").getString("content_id"));
        // the exit carries the labels the page appeared with
        JSONObject pd = event("PD", "c_landing");
        assertEquals("q7", pd.getJSONObject("val_lab").getString("query_id"));
    }
}
