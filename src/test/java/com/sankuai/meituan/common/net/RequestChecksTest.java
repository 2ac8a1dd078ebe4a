/*
 * Checks the request interceptors of both clients against a local ApiServer. With no active
 * network, the okhttp CheckInterceptor fails the call and the NV service built with
 * NvCheckInterceptor answers status -1, and the server records neither request. The second test
 * puts RetryInterceptor among okhttp's network interceptors to add the uuid, and a body-level
 * logger plus NetworkUsageInterceptor among the application interceptors, then checks that the
 * caller still gets the whole body and that the usage counter grows.
 */
package com.sankuai.meituan.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response2;
import com.meituan.android.base.common.util.net.UuidProvider;
import com.sankuai.meituan.common.net.nvnetwork.NvCheckInterceptor;
import com.sankuai.meituan.common.net.okhttp.CheckInterceptor;
import com.sankuai.meituan.common.net.okhttp.LoggingInterceptor;
import com.sankuai.meituan.common.net.okhttp.RetryInterceptor;
import com.squareup.okhttp.OkHttpClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import servers.ApiServer;

/** The request checks of the app's clients: no network, the uuid on each attempt, the body logger. */
@RunWith(RobolectricTestRunner.class)
public class RequestChecksTest {
    private final ApiServer server = new ApiServer();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Exists only to declare IOException for the field initializers.
     */
    public RequestChecksTest() throws IOException {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sends a GET synchronously and reads the whole body as a string; an IOException raised by any
     * interceptor reaches the caller.
     */
    private String get(OkHttpClient client, String url) throws IOException {
        return client.newCall(new com.squareup.okhttp.Request.Builder().url(url).build()).execute().body().string();
    }

    @Test
    public void withoutNetworkNothingIsSent() throws Exception {
        server.json("/a", 200, "{}");
        // A null active network is how the shadow ConnectivityManager reports no connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        OkHttpClient client = new OkHttpClient();
        client.interceptors().add(new CheckInterceptor(context));
        try {
            get(client, server.url("/a"));
            fail();
        } catch (IOException expected) {
            // The okhttp check fails the call with an IOException whose message starts with
            // network unavailable.
            assertTrue(expected.getMessage().startsWith("network unavailable"));
        }
        // The NV service does not throw: the failure comes back as a Response2 with status -1 and
        // an IOException as its error.
        Response2 answer = new NVDefaultNetworkService.Builder(context).addInterceptor(new NvCheckInterceptor(context))
                .build().execSync(Request.get(server.url("/a")));
        assertEquals(-1, answer.statusCode());
        assertTrue(answer.error() instanceof IOException);
        // The server recorded nothing, so both checks stopped their request before it was sent.
        assertTrue("no request reached the server", server.requests().isEmpty());
    }

    @Test
    public void everyAttemptCarriesTheUuidAndTheLoggerKeepsTheBody() throws Exception {
        server.json("/a", 200, "{\"ok\":true}");
        OkHttpClient client = new OkHttpClient();
        // As a network interceptor, it is called for each request okhttp puts on the wire, which
        // is why every attempt carries the uuid.
        client.networkInterceptors().add(new RetryInterceptor(new UuidProvider() {
            @Override
            public String getUuid() {
                return "u-1";
            }
        }));
        LoggingInterceptor logging = new LoggingInterceptor();
        // At BODY level the logger reads the response body, and the test checks that the caller
        // still receives it whole.
        logging.setLevel(LoggingInterceptor.Level.BODY);
        client.interceptors().add(logging);
        client.interceptors().add(new NetworkUsageInterceptor());
        // The usage is read through the class, so the test takes a baseline before its calls
        // instead of expecting zero.
        long received = NetworkUsageInterceptor.getUsage().rxBytes;

        assertEquals("{\"ok\":true}", get(client, server.url("/a?x=1")));
        // Example: /a?x=1 already has a query, so uuid=u-1 is joined to it with &.
        assertEquals("/a?x=1&uuid=u-1", server.last().target);
        get(client, server.url("/a?uuid="));
        assertEquals("a uuid already asked for is kept", "/a?uuid=", server.last().target);
        // Two bodies of 11 characters each, so rxBytes must grow by at least 22 over the baseline.
        assertTrue(NetworkUsageInterceptor.getUsage().rxBytes >= received + 2 * "{\"ok\":true}".length());
    }
}
