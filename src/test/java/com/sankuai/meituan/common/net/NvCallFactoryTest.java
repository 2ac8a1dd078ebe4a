/*
 * Builds one Retrofit service on an NvCallFactory that wraps an okhttp call factory and an NV call
 * factory, and tells from the server's last recorded request which of the two sent each call. The
 * NV service carries a fixed user agent and the mock-URL interceptor; the mock prefix is read from
 * app storage, so setting it mid-test reroutes the later NV call. Each test gets its own
 * ApiServer, which tearDown stops.
 */
package com.sankuai.meituan.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.meituan.android.cipstorage.CipStorageCenter;
import com.meituan.android.singleton.ContextHolder;
import com.sankuai.meituan.common.net.nvnetwork.MockUrlInterceptor;
import com.sankuai.meituan.common.net.nvnetwork.UserAgentInterceptor;
import com.sankuai.meituan.common.net.okhttp.HttpProtocolCallFactory;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.nvnetwork.NVNetworkCallFactory;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Url;
import com.squareup.okhttp.OkHttpClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import servers.ApiServer;

/**
 * Retrofit calls through the okhttp/NV call factory: okhttp by default, the NV service (with its
 * user-agent and mock-URL interceptors) once switched on.
 */
@RunWith(RobolectricTestRunner.class)
public class NvCallFactoryTest {
    interface Api {
        @GET
        Call<ResponseBody> get(@Url String url);
    }

    private final ApiServer server = new ApiServer();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Sets the context holder at construction, before the test method builds the NV service; the
     * constructor also declares IOException for the field initializers.
     */
    public NvCallFactoryTest() throws IOException {
        ContextHolder.setContext(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void requestsGoThroughOkhttpUntilNvIsSwitchedOn() throws Exception {
        NVDefaultNetworkService nv = new NVDefaultNetworkService.Builder(context)
                .addInterceptor(new UserAgentInterceptor("AppClient /test"))
                .addInterceptor(new MockUrlInterceptor())
                .build();
        NvCallFactory factory = NvCallFactory.wrap(HttpProtocolCallFactory.create(new OkHttpClient()),
                NVNetworkCallFactory.create(nv));
        Api api = new Retrofit.Builder().baseUrl(server.url("/")).callFactory(factory).build().create(Api.class);

        server.json("/a", 200, "{\"a\":1}");
        assertEquals("{\"a\":1}", api.get("a").execute().body().string());
        // Before the switch the call goes through okhttp, so the NV service's fixed user agent
        // must be absent.
        assertNotEquals("okhttp sends no NV user agent", "AppClient /test", server.last().header("User-Agent"));

        // The switch is flipped on the same factory, so the already-built service sends its later
        // calls through NV.
        factory.setUseNVNetwork(true);
        assertEquals("{\"a\":1}", api.get("a").execute().body().string());
        assertEquals("AppClient /test", server.last().header("User-Agent"));

        // The mock prefix is stored under ADB_DEBUG_MOCK_URL in the storage named after the
        // package plus _preferences.
        CipStorageCenter.instance(context, context.getPackageName() + "_preferences")
                .setString("ADB_DEBUG_MOCK_URL", server.url("/mock/"));
        // The mock answer is registered at /mock/ followed by the whole original url, so the test
        // passes only when the prefix goes in front of the full url: an original url U is served
        // at /mock/ followed by U.
        server.json("/mock/" + server.url("/a"), 200, "{\"mock\":1}");
        assertEquals("the NV mock prefix reroutes", "{\"mock\":1}", api.get("a").execute().body().string());
    }
}
