package com.sankuai.meituan.common.net.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.meituan.android.base.BaseConfig;
import com.meituan.android.cipstorage.CipStorageCenter;
import com.meituan.android.singleton.ContextHolder;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Collections;

import servers.ApiServer;

/**
 * The okhttp interceptors that need no outside SDK: the adb mock-URL prefix (read from the debug
 * preferences and changed live), the pragma headers, and the https upgrade of the service host.
 */
@RunWith(RobolectricTestRunner.class)
public class OkInterceptorsTest {
    private final ApiServer server = new ApiServer();
    private final Context context = RuntimeEnvironment.getApplication();

    public OkInterceptorsTest() throws IOException {
        ContextHolder.setContext(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void adbMockPrefixRoutesEveryRequestUntilItIsCleared() throws Exception {
        String prefs = context.getPackageName() + "_preferences";
        CipStorageCenter.instance(context, prefs).setString("ADB_DEBUG_MOCK_URL", server.url("/mock/"));
        server.json("/mock/http://api.example/list", 200, "[]");
        OkHttpClient client = new OkHttpClient();
        client.interceptors().add(new AdbMockUrlInterceptor(context));
        client.interceptors().add(new PragmaHeaderInterceptor(context));

        Response response = client.newCall(new Request.Builder().url("http://api.example/list").build()).execute();
        assertEquals(200, response.code());
        assertEquals("/mock/http://api.example/list", server.last().target);
        assertTrue(server.last().header("pragma-os").startsWith("MApi 1.1 (" + context.getPackageName() + " "));
        assertTrue(server.last().header("pragma-mtid") != null);

        server.json("/direct", 200, "{}");
        CipStorageCenter.instance(context, prefs).setString("ADB_DEBUG_MOCK_URL", "");
        assertEquals(200, client.newCall(new Request.Builder().url(server.url("/direct")).build()).execute().code());
        assertEquals("/direct", server.last().target);
    }

    @Test
    public void onlyTheServiceHostIsUpgradedToHttps() throws Exception {
        final StringBuilder seen = new StringBuilder();
        OkHttpClient client = new OkHttpClient();
        client.interceptors().add(new HttpsUpgradeInterceptor());
        client.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) {
                seen.append(chain.request().urlString()).append(' ');
                return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(204)
                        .body(ResponseBody.create(null, new byte[0])).build();
            }
        });
        client.newCall(new Request.Builder().url("http://api.service.example/a?b=http:c").build()).execute();
        client.newCall(new Request.Builder().url("http://api.example/a").build()).execute();
        assertEquals("https://api.service.example/a?b=http:c http://api.example/a ", seen.toString());
    }

    /** The debug settings as the storage center holds them (it keeps the first test's file open). */
    private SharedPreferences debugPrefs() {
        return ReflectionHelpers.getField(CipStorageCenter.instance(context, context.getPackageName() + "_preferences"), "prefs");
    }

    @Test
    public void aForwardRuleWithAQueryInItsPrefixRewritesTheUrl() throws Exception {
        String channel = BaseConfig.channel;
        BaseConfig.channel = "meituaninternaltest";
        debugPrefs().edit().putStringSet("forward_rules", Collections.singleton("http://api.example/list?=>" + server.url("/list?"))).commit();
        try {
            server.json("/list", 200, "[]");
            OkHttpClient client = new OkHttpClient();
            client.interceptors().add(new ForwardRuleInterceptor());
            assertEquals(200, client.newCall(new Request.Builder().url("http://api.example/list?v=2").build()).execute().code());
            assertEquals("/list?v=2", server.last().target);
        } finally {
            BaseConfig.channel = channel;
            debugPrefs().edit().remove("forward_rules").commit();
        }
    }

    @Test
    public void withTheMockSwitchOnARequestWithoutTheMockHostHeaderStillGoesOut() throws Exception {
        debugPrefs().edit().putBoolean("dianping_mock_enable", true).commit();
        try {
            server.json("/plain", 200, "{}");
            OkHttpClient client = new OkHttpClient();
            client.networkInterceptors().add(new CandyMockInterceptor(context));
            assertEquals(200, client.newCall(new Request.Builder().url(server.url("/plain")).build()).execute().code());
            assertTrue(server.last().target.startsWith("/plain"));
        } finally {
            debugPrefs().edit().remove("dianping_mock_enable").commit();
        }
    }
}
