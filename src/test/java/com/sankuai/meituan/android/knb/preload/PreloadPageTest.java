package com.sankuai.meituan.android.knb.preload;

import static com.dianping.picassocontroller.vc.PicassoVcListenerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.webkit.WebView;

import com.calmeren.mtzp.init.KnbInit;
import com.meituan.android.common.horn.HornManager;
import com.sankuai.meituan.android.knb.KnbBridgeTest;
import com.sankuai.meituan.android.knb.KnbWebPageTest;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servers.CommonServicesServer;

/**
 * A page preloads another (preloadPage) named in the preload config Horn serves when the container
 * starts: a hidden page loads it and runs the config's steps; a link with preload=1 then opens that
 * very page.
 */
@RunWith(RobolectricTestRunner.class)
public class PreloadPageTest {
    private static final String JOBS = "https://m.mainsite.example/mtzp/jobs";

    @Test
    public void aPreloadedPageRunsItsStepsAndOpensWithPreload1() throws Exception {
        loadPreloadConfig();

        WebView home = KnbWebPageTest.webView(KnbWebPageTest.open("https://m.mainsite.example/mtzp/home"));
        // a name the config doesn't have
        KnbBridgeTest.send(home, "preloadPage", "{\"level\":\"0\",\"minLevel\":\"0\",\"name\":\"" + JOBS + "/x\"}", "p0");
        assertEquals("no preload item and no create", KnbBridgeTest.answer(home, "p0").getString("errMsg"));

        KnbBridgeTest.post(home, "preloadPage", "{\"level\":\"0\",\"minLevel\":\"-1\",\"name\":\"" + JOBS + "\"}", "p1");
        shadowOf(Looper.getMainLooper()).runOneTask();
        // the step the page's call queued: the preload task
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        head.setAccessible(true);
        PreloadPageTask task = (PreloadPageTask) ((Message) head.get(Looper.getMainLooper().getQueue())).getCallback();
        shadowOf(Looper.getMainLooper()).idle();

        WebView hidden = task.webCompat.getWebView();
        assertEquals(JOBS, shadowOf(hidden).getLastLoadedUrl());
        shadowOf(hidden).getWebViewClient().onPageFinished(hidden, JOBS);
        assertEquals("window.TitansLoader.invokePreload(0, '" + JOBS + "', {\"tab\":1});", shadowOf(hidden).getLastEvaluatedJavascript());
        KnbBridgeTest.send(hidden, "postMessage", "{\"type\":\"preload\",\"data\":{\"level\":0,\"name\":\"" + JOBS + "\",\"code\":0}}", "m");
        assertEquals("success", KnbBridgeTest.answer(home, "p1").getString("status"));

        WebView opened = KnbWebPageTest.webView(KnbWebPageTest.open(Uri.encode(JOBS + "?preload=1")));
        assertSame(hidden, opened);
    }

    /** The web container starts with a preload config from Horn that lists JOBS at level 0. */
    private static void loadPreloadConfig() throws Exception {
        CommonServicesServer horn = new CommonServicesServer();
        String hornServer = HornManager.server;
        HornManager.server = horn.url();
        try {
            horn.putHorn("preload", "{\"level0\":[{\"name\":\"" + JOBS + "\",\"content\":{\"tab\":1}}]}");
            KnbInit.init(RuntimeEnvironment.getApplication());
            waitFor(() -> PreloadConfig.getInstance().getConfigItem(PreloadConfig.LEVEL0) != null);
        } finally {
            HornManager.server = hornServer;
            horn.stop();
        }
    }

    @Test
    public void aPageRebuiltUnderANameStillMappedIsDestroyed() throws Exception {
        loadPreloadConfig();
        PreloadWebViewManager manager = PreloadWebViewManager.getInstance();
        try {
            manager.preloadPage(RuntimeEnvironment.getApplication(), 0, -1, JOBS, false, null);
            PreloadPageTask build = queuedPreloads().get(0);
            shadowOf(Looper.getMainLooper()).idle();
            WebView first = finish(build);
            // asked for twice while mapped: each time a new page is due 300 ms after the first shows
            manager.preloadPage(RuntimeEnvironment.getApplication(), 0, 0, JOBS, false, null);
            manager.preloadPage(RuntimeEnvironment.getApplication(), 0, 0, JOBS, false, null);
            assertSame(first, KnbWebPageTest.webView(KnbWebPageTest.open(Uri.encode(JOBS + "?preload=1"))));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299));
            shadowOf(Looper.getMainLooper()).runOneTask();
            shadowOf(Looper.getMainLooper()).runOneTask();
            List<PreloadPageTask> rebuilt = queuedPreloads();
            shadowOf(Looper.getMainLooper()).idle();
            WebView second = finish(rebuilt.get(0));
            WebView third = finish(rebuilt.get(1));

            assertSame(second, manager.mPreloadWebViewMap.get(JOBS).page.getWebView());
            assertFalse(shadowOf(second).wasDestroyCalled());
            assertTrue(shadowOf(third).wasDestroyCalled());
        } finally {
            manager.disposePage(null, null);
        }
    }

    /** The preload tasks waiting in the main queue. */
    private static List<PreloadPageTask> queuedPreloads() throws Exception {
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        List<PreloadPageTask> tasks = new ArrayList<>();
        for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
            if (m.getCallback() instanceof PreloadPageTask) {
                tasks.add((PreloadPageTask) m.getCallback());
            }
        }
        return tasks;
    }

    /** Finishes the page of a task that has run and answers its one step. */
    private static WebView finish(PreloadPageTask task) {
        WebView hidden = task.webCompat.getWebView();
        shadowOf(hidden).getWebViewClient().onPageFinished(hidden, JOBS);
        KnbBridgeTest.send(hidden, "postMessage", "{\"type\":\"preload\",\"data\":{\"level\":0,\"name\":\"" + JOBS + "\",\"code\":0}}", "m");
        return hidden;
    }
}
