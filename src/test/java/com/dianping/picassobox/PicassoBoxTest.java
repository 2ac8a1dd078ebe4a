package com.dianping.picassobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmeren.mtzp.activity.MTZPPicassoBoxActivity;
import com.calmeren.mtzp.init.ZPApplication;
import com.dianping.picassocache.CacheItem;
import com.dianping.picassocache.PicassoCache;
import com.dianping.picassoclient.PicassoClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import com.meituan.android.common.statistics.StatisticsHandler;
import com.meituan.android.common.statistics.network.NetworkController;
import servers.CommonServicesServer;
import java.util.ArrayList;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import servers.PicassoBundleServer;

/** The app's box screen opens the page its link names: the page script comes through the script client and is shown. */
@RunWith(RobolectricTestRunner.class)
public class PicassoBoxTest {
    private PicassoBundleServer server;

    @Before
    public void setUp() throws Exception {
        // the page's frame-rate monitor asks for every frame: frames come only as the clock moves
        ShadowChoreographer.setPaused(true);
        server = new PicassoBundleServer();
        com.dianping.ApiHostConfig.getInstance().setHost("mapi.service.example", server.base());
        com.dianping.ApiHostConfig.getInstance().setHost("storage.example", server.base());
        Field initialized = com.dianping.cache.CacheManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        com.dianping.cache.CacheManager.init(RuntimeEnvironment.getApplication());
        PicassoClient.getInstance().init(RuntimeEnvironment.getApplication());
        PicassoClient.getInstance().firstRequest = true;
    }

    @After
    public void tearDown() throws Exception {
        waitFor(() -> !server.queries.isEmpty());
        Thread.sleep(300);
        com.dianping.cache.CacheManager.getInstance().clear("picasso", true, false);
        // update requests of cached pages wait for the client's next request: none is left to the next test
        PicassoClient.getInstance().pendingRequests.clear();
        com.dianping.ApiHostConfig.getInstance().setHost("mapi.service.example", null);
        com.dianping.ApiHostConfig.getInstance().setHost("storage.example", null);
        server.stop();
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    public static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The service's copies need the product's signature: pages are put in the script cache. */
    public static void cache(String name, String script) {
        CacheItem item = new CacheItem();
        item.key = name;
        item.filePath = "h-" + name.hashCode();
        item.md5 = script;
        item.url = "1700000000000";
        PicassoCache.instance.saveCacheItem(item);
    }

    static Intent link(String query) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("jobapp://jobs.shop.example/picassobox?" + query));
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        return intent;
    }

    static final String HELLO = "Picasso.controller({ layout: function () {"
            + " return { type: 'text', width: 300, height: 40, text: 'Hello ' + this.initData.who }; } });";

    @Test
    public void boxLinkShowsThePageScript() throws Exception {
        cache("MTZP-Picasso/Home-bundle.js", HELLO);
        Intent intent = link("picassoid=MTZP-Picasso/Home-bundle.js&who=box");
        assertEquals(MTZPPicassoBoxActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        int boxes = ZPApplication.picassoBoxCount;

        ActivityController<MTZPPicassoBoxActivity> controller = Robolectric.buildActivity(MTZPPicassoBoxActivity.class, intent).setup();
        View root = controller.get().getWindow().getDecorView();
        waitFor(() -> findText(root, "Hello box") != null);

        assertNotNull(findText(root, "Hello box"));
        assertEquals(boxes + 1, ZPApplication.picassoBoxCount);
        controller.pause().stop().destroy();
        assertEquals(boxes, ZPApplication.picassoBoxCount);
    }

    @Test
    public void linkWithADateOnlyMinVersionTimeStillShowsThePage() throws Exception {
        cache("MTZP-Picasso/Home-bundle.js", HELLO);
        ActivityController<MTZPPicassoBoxActivity> controller = Robolectric.buildActivity(MTZPPicassoBoxActivity.class,
                link("picassoid=MTZP-Picasso/Home-bundle.js&who=dated&minversiontime=20240501")).setup();
        View root = controller.get().getWindow().getDecorView();
        waitFor(() -> findText(root, "Hello dated") != null);

        assertNotNull(findText(root, "Hello dated"));
        controller.pause().stop().destroy();
    }

    @Test
    public void missingPageShowsTheErrorViewAndItsTapLoadsAgain() throws Exception {
        // the service has the page, but without the product's signature the client keeps no copy
        server.putScript("MTZP-Picasso/Jobs-bundle.js", "j1", HELLO, "1700000000001");
        ActivityController<MTZPPicassoBoxActivity> controller = Robolectric.buildActivity(MTZPPicassoBoxActivity.class,
                link("picassoid=MTZP-Picasso/Jobs-bundle.js&who=again")).setup();
        View root = controller.get().getWindow().getDecorView();
        waitFor(() -> root.findViewWithTag(VCMaskModule.TAG_MASK) != null && root.findViewWithTag(VCMaskModule.TAG_MASK).hasOnClickListeners());
        View error = root.findViewWithTag(VCMaskModule.TAG_MASK);
        assertTrue(error.hasOnClickListeners());
        assertNull(findText(root, "Hello again"));

        cache("MTZP-Picasso/Jobs-bundle.js", HELLO);
        error.performClick();
        waitFor(() -> findText(root, "Hello again") != null);
        assertNotNull(findText(root, "Hello again"));
        controller.pause().stop().destroy();
    }

    @Test
    public void pageOpensALinkForResultAndGetsTheAnswer() throws Exception {
        cache("MTZP-Picasso/Ask-bundle.js", "Picasso.controller({ got: 'none',"
                + " onLoad: function () { var self = this; Picasso.call('vcIntent', 'openSchemeForResult',"
                + " {scheme: 'jobapp://jobs.shop.example/picassobox?picassoid=MTZP-Picasso/Pick-bundle.js'},"
                + " function (d, e) { self.got = e + ':' + JSON.stringify(d); self.needLayout(); }); },"
                + " layout: function () { return { type: 'text', width: 300, height: 40, text: this.got }; } });");
        ActivityController<MTZPPicassoBoxActivity> controller = Robolectric.buildActivity(MTZPPicassoBoxActivity.class,
                link("picassoid=MTZP-Picasso/Ask-bundle.js")).setup();
        ShadowActivity shadow = Shadows.shadowOf(controller.get());
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals("MTZP-Picasso/Pick-bundle.js", started.intent.getData().getQueryParameter("picassoid"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), started.intent.getPackage());

        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("ResultData", "{\"job\":\"7\"}"));
        View root = controller.get().getWindow().getDecorView();
        waitFor(() -> findText(root, "success_complete:{\"job\":\"7\"}") != null);
        assertNotNull(findText(root, "success_complete:{\"job\":\"7\"}"));
        controller.pause().stop().destroy();
    }

    @Test
    public void pageStatisticsNameThePageOfItsPageView() throws Exception {
        CommonServicesServer collector = new CommonServicesServer();
        NetworkController.server = collector.url();
        StatisticsHandler.reportDelay = 50;
        try {
            cache("MTZP-Picasso/Stats-bundle.js", "Picasso.controller({ onLoad: function () {"
                    + " Picasso.call('vcStatistics', 'initPageInfo', {statisticsInfo: '{\\\"cid\\\":\\\"c_mtzp_jobs\\\"}'}); },"
                    + " layout: function () { return { type: 'text', width: 300, height: 40, text: 'jobs' }; } });");
            ActivityController<MTZPPicassoBoxActivity> controller = Robolectric.buildActivity(MTZPPicassoBoxActivity.class,
                    link("picassoid=MTZP-Picasso/Stats-bundle.js")).setup();
            String[] found = new String[1];
            waitFor(() -> {
                StatisticsHandler.getInstance().flush();
                for (String body : new ArrayList<>(collector.statistics)) {
                    JSONArray batch = new JSONArray(body);
                    for (int i = 0; i < batch.length(); i++) {
                        JSONObject evs = batch.getJSONObject(i).getJSONObject("evs");
                        if ("PV".equals(evs.optString("nm")) && "c_mtzp_jobs".equals(evs.optString("val_cid"))) {
                            found[0] = evs.toString();
                        }
                    }
                }
                return found[0] != null;
            });
            assertNotNull(found[0]);
            controller.pause().stop().destroy();
        } finally {
            collector.stop();
            NetworkController.server = null;
            StatisticsHandler.reportDelay = 15000;
        }
    }

    @Test
    public void chatLinkInASecondBoxGoesBackToTheChatOfTheFirst() throws Exception {
        cache("MTZP-Picasso/Home-bundle.js", HELLO);
        ActivityController<MTZPPicassoBoxActivity> first = Robolectric.buildActivity(MTZPPicassoBoxActivity.class,
                link("picassoid=MTZP-Picasso/Home-bundle.js&who=first")).setup();
        ActivityController<MTZPPicassoBoxActivity> second = Robolectric.buildActivity(MTZPPicassoBoxActivity.class,
                link("picassoid=MTZP-Picasso/Home-bundle.js&gochatui2=1&chatID=42")).create();

        assertTrue(second.get().isFinishing());
        Intent sent = null;
        for (Intent broadcast : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("mtzp-go-chatUI".equals(broadcast.getAction())) {
                sent = broadcast;
            }
        }
        assertNotNull(sent);
        assertEquals("42", new JSONObject(sent.getStringExtra("info")).getString("chatID"));
        assertFalse(first.get().isFinishing());
        second.destroy();
        first.pause().stop().destroy();
    }
}
