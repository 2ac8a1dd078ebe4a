package com.sankuai.xm.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sankuai.xm.base.BaseManager;
import com.sankuai.xm.network.httpurlconnection.HttpResponseListener;
import com.sankuai.xm.network.httpurlconnection.JsonRequest;
import com.sankuai.xm.network.httpurlconnection.RequestDispatcher;
import com.sankuai.xm.network.httpurlconnection.retry.RetryPolicy;
import com.sankuai.xm.network.setting.HostSettingManager;
import com.sankuai.xm.network.setting.NetworkSetting;
import com.sankuai.xm.network.setting.SettingManager;
import com.sankuai.xm.stub.ImServerStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RequestDispatcherTest {
    private ImServerStub server;
    private RequestDispatcher dispatcher;

    static class Result extends HttpResponseListener {
        final CountDownLatch done = new CountDownLatch(1);
        volatile JSONObject json;
        volatile int code;

        @Override
        public void onSuccess(JSONObject response) {
            json = response;
            done.countDown();
        }

        @Override
        public void onFailure(int code, String message) {
            this.code = code;
            done.countDown();
        }

        boolean await() throws InterruptedException {
            return done.await(10, TimeUnit.SECONDS);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new ImServerStub();
        BaseManager.getInstance().init(RuntimeEnvironment.getApplication());
        NetworkSetting.ENV_TEST.setHosts(server.baseUrl(), server.baseUrl());
        SettingManager.getInstance().setEnvironment(NetworkSetting.ENV_TEST);
        dispatcher = RequestDispatcher.initShark();
        dispatcher.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String api(String path) {
        return HostSettingManager.getInstance().getSetting().getBaseUrl(false) + path;
    }

    @Test
    public void jsonRequestIsPostedToTheImApiAndAnswered() throws Exception {
        Result result = new Result();
        JsonRequest request = new JsonRequest(api("/msg/receipt")).addParam("mid", "12").setRequest(result);
        dispatcher.execute(request);
        assertTrue(result.await());
        assertEquals(0, result.json.getInt("rescode"));
        assertEquals("12", result.json.getJSONObject("data").getString("mid"));
    }

    @Test
    public void addedJsonRequestIsSentAndAnswered() throws Exception {
        Result result = new Result();
        JsonRequest request = new JsonRequest(api("/msg/receipt")).addParam("mid", "13").setRequest(result);
        dispatcher.addJsonRequest(request);
        assertTrue(result.await());
        assertEquals("13", result.json.getJSONObject("data").getString("mid"));
    }

    @Test
    public void httpErrorFailsWithoutRetry() throws Exception {
        Result result = new Result();
        JsonRequest request = new JsonRequest(api("/status/404")).addParam("a", "b").setRequest(result)
                .setRetryPolicy(new RetryPolicy(2, 50L));
        dispatcher.execute(request);
        assertTrue(result.await());
        assertEquals(404, result.code);
        assertEquals(1, server.requests.get());
    }

    @Test
    public void unreachableServerIsRetriedThenFails() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Result result = new Result();
        RetryPolicy policy = new RetryPolicy(2, 50L);
        JsonRequest request = new JsonRequest("http://127.0.0.1:" + port + "/msg").addParam("a", "b")
                .setRequest(result).setRetryPolicy(policy);
        dispatcher.execute(request);
        assertTrue(result.await());
        assertTrue(result.code < 0);
        assertEquals(2, policy.getRetryCount());
    }

    @Test
    public void invalidUrlFailsAtOnce() throws Exception {
        Result result = new Result();
        dispatcher.execute(new JsonRequest("ftp://x").setRequest(result));
        assertTrue(result.await());
        assertEquals(-1001, result.code);
    }

    @Test
    public void requestsWithOneMergeKeyShareOneCall() throws Exception {
        Result first = new Result();
        Result second = new Result();
        JsonRequest a = new JsonRequest(api("/sync")).addParam("n", "1").setRequest(first);
        JsonRequest b = new JsonRequest(api("/sync")).addParam("n", "2").setRequest(second);
        a.setMergeKey("sync", 300L);
        b.setMergeKey("sync", 300L);
        dispatcher.executeWithPriority(a);
        dispatcher.executeWithPriority(b);
        assertTrue(first.await());
        assertTrue(second.await());
        assertEquals("1", second.json.getJSONObject("data").getString("n"));
        assertEquals(1, server.requests.get());
    }

    @Test
    public void cancelledRequestIsNotSent() throws Exception {
        Result result = new Result();
        JsonRequest request = new JsonRequest(api("/late")).addParam("a", "b").setRequest(result);
        dispatcher.dispatch(request, 300L);
        dispatcher.cancel(request);
        Thread.sleep(1000L);
        assertEquals(0, server.requests.get());
        assertEquals(1, result.done.getCount());
    }
}
