package com.dianping.titans.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.sankuai.meituan.android.knb.KnbBridgeTest;
import com.sankuai.meituan.android.knb.KnbWebPageTest;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import servers.ApiServer;

/**
 * A page updates its scope's offline bundle through the bridge (updateWebBundle); the installed
 * files then answer the page's requests without the network.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineBundleTest {
    private static final String SCOPE = "https://m.mainsite.example/mtzp/";
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer();
        ServiceWorkerManager.URL_GLOBAL_CONFIG = server.json("/knb/sw/global", 200, "[]");
        OfflineResponseManager.bundleServiceUrl = server.url("/knb/bundles");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static byte[] zip(String index, String name, String body) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("index.json"));
            zip.write(index.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry(name));
            zip.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private JSONObject update(WebView web, String hash) throws Exception {
        server.json("/knb/bundles", 200, "{\"status\":0,\"result\":[{\"scope\":\"" + SCOPE + "\",\"url\":\""
                + server.url("/b.zip") + "\",\"hash\":\"" + hash + "\"}]}");
        KnbBridgeTest.send(web, "updateWebBundle", "{\"scope\":\"" + SCOPE + "\",\"group\":\"g\",\"autoRegister\":true}", "u");
        JSONObject answer = KnbBridgeTest.answer(web, "u");
        assertEquals("success", answer.getString("status"));
        for (long end = System.currentTimeMillis() + 10000; "success".equals(answer.getString("status")) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            answer = KnbBridgeTest.answer(web, "u");
        }
        return answer;
    }

    public static WebResourceResponse request(final WebView web, final String url) {
        return shadowOf(web).getWebViewClient().shouldInterceptRequest(web, new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        });
    }

    @Test
    public void anUpdatedBundleAnswersThePagesRequestsOffline() throws Exception {
        byte[] bundle = zip("{\"app.js\":{\"url\":\"" + SCOPE + "app.js\",\"noQuery\":true,"
                + "\"headers\":{\"Cache-Control\":\"max-age=60\"}}}", "app.js", "var jobs = [];");
        server.route("/b.zip", 200, "application/zip", bundle);
        WebView web = KnbWebPageTest.webView(KnbWebPageTest.open(SCOPE + "index.html"));
        shadowOf(web).getWebViewClient().onPageStarted(web, SCOPE + "index.html", null);

        JSONObject done = update(web, Util.md5(bundle));
        assertEquals("action", done.getString("status"));
        assertEquals(1, done.getInt("errorCode"));
        assertEquals(SCOPE, done.getString("scope"));

        WebResourceResponse offline = request(web, SCOPE + "app.js?v=2");
        assertEquals("var jobs = [];", new String(readAll(offline), StandardCharsets.UTF_8));
        assertTrue(offline.getMimeType().endsWith("/javascript"));
        assertEquals("offline", offline.getResponseHeaders().get("x-titansx-link"));
        assertEquals("max-age=60", offline.getResponseHeaders().get("cache-control"));
        assertNull(request(web, "https://m.mainsite.example/other/app.js"));
    }

    @Test
    public void aBundleWhoseHashDiffersIsNotInstalled() throws Exception {
        server.route("/b.zip", 200, "application/zip", zip("{}", "x.js", "x"));
        WebView web = KnbWebPageTest.webView(KnbWebPageTest.open("https://m.mainsite.example/hash/index.html"));
        server.json("/knb/bundles", 200, "{\"status\":0,\"result\":[{\"scope\":\"https://m.mainsite.example/hash/\",\"url\":\""
                + server.url("/b.zip") + "\",\"hash\":\"0000\"}]}");
        KnbBridgeTest.send(web, "updateWebBundle", "{\"scope\":\"https://m.mainsite.example/hash/\",\"autoRegister\":true}", "h");
        JSONObject answer = KnbBridgeTest.answer(web, "h");
        for (long end = System.currentTimeMillis() + 10000; "success".equals(answer.getString("status")) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            answer = KnbBridgeTest.answer(web, "h");
        }
        assertEquals(60, answer.getInt("errorCode"));
        assertNull(OfflineResponseManager.getOfflineBundleInfo("https://m.mainsite.example/hash/"));
    }

    @Test
    public void aStoredConfigIsReadBackAsItsOwnType() {
        ConfigSerializer<com.dianping.titans.offline.bean.OfflineConfig> serializer =
                new ConfigSerializer<>(com.dianping.titans.offline.bean.OfflineConfig.class);
        String stored = serializer.serializeAsString(new com.dianping.titans.offline.bean.OfflineConfig(true, 60000L, 1000L));
        com.dianping.titans.offline.bean.OfflineConfig config = serializer.deserializeFromString(stored);
        assertTrue(config.isSwitcher());
        assertEquals(60000L, config.getExpireTime());
    }

    private static byte[] readAll(WebResourceResponse response) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        for (int n; (n = response.getData().read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        response.getData().close();
        return out.toByteArray();
    }
}
