/*
 * Sends MApi requests through BabelClient's executor to a local server and checks which answers
 * come from the network and which from the cache. send waits by pumping the main looper until a
 * handler callback records ok or fail with the response. data reads the data string from the
 * decoded object. A NORMAL request is answered from the cache once a response is stored, DISABLED
 * goes to the server, and CRITICAL falls back to the cache when the server fails.
 */
package com.dianping.babel;

import static org.junit.Assert.assertEquals;

import com.dianping.MapiBridgeRequest;
import com.dianping.archive.DPObject;
import com.dianping.babel.client.BabelClient;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MapiRequest;
import com.dianping.dataservice.mapi.impl.DefaultMApiService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import servers.MapiServer;

@RunWith(RobolectricTestRunner.class)
public class BabelClientTest {
    /**
     * The server is obtained from MApiServiceTest's helper and stopped after each test.
     */
    private final MapiServer server = com.dianping.dataservice.MApiServiceTest.server();

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms each round, about 5 s.
     * out[0] stays null if neither callback ran in that time; otherwise out[1] holds the response.
     */
    private static Object[] send(MapiRequest request) throws InterruptedException {
        final Object[] out = new Object[2];
        BabelClient.getInstance().getExecutor().sendRequest(request, new RequestHandler<MapiRequest, MApiResponse>() {
            @Override
            public void onRequestFinish(MapiRequest r, MApiResponse response) {
                out[0] = "ok";
                out[1] = response;
            }

            @Override
            public void onRequestFailed(MapiRequest r, MApiResponse response) {
                out[0] = "fail";
                out[1] = response;
            }
        });
        for (int i = 0; i < 500 && out[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return out;
    }

    /**
     * Expects a response whose result is a DPObject and reads its data field.
     */
    private static String data(Object[] result) {
        return ((DPObject) ((MApiResponse) result[1]).result()).getString("data");
    }

    @Test
    public void cachedAnswersAreServedByPolicyAndCriticalFallsBackOnFailure() throws Exception {
        BabelClient.getInstance().init(RuntimeEnvironment.getApplication(), new DefaultMApiService(RuntimeEnvironment.getApplication()));
        server.answer("/normal.bin", 200, MapiServer.Archive.object(1, "data", "v1"));
        String url = server.base() + "/normal.bin";

        assertEquals("v1", data(send(BasicMApiRequest.mapiGet(url, CacheType.NORMAL))));
        server.answer("/normal.bin", 200, MapiServer.Archive.object(1, "data", "v2"));
        // Gives pending work from the first request about half a second to run before the second
        // request.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        Object[] second = send(BasicMApiRequest.mapiGet(url, CacheType.NORMAL));
        assertEquals("v1", data(second));
        assertEquals(true, ((MApiResponse) second[1]).isCache());
        // The server saw only the first request, so the second answer came from the cache alone.
        assertEquals(1, server.received.size());
        // DISABLED ignores the stored v1 and fetches v2.
        assertEquals("v2", data(send(BasicMApiRequest.mapiGet(url, CacheType.DISABLED))));

        // a bridge request takes its cache use from the bridge: CRITICAL answers from the cache
        // only when the network fails
        server.answer("/critical.bin", 200, MapiServer.Archive.object(1, "data", "saved"));
        String critical = server.base() + "/critical.bin";
        // This CRITICAL request succeeds over the network and leaves "saved" for the fallback
        // below.
        assertEquals("saved", data(send(new MapiBridgeRequest(critical, "GET", null, CacheType.CRITICAL))));
        server.answer("/critical.bin", 500, new byte[0]);
        // The server now answers 500, yet the handler is expected to report ok with the cached
        // value.
        Object[] fallback = send(BasicMApiRequest.mapiGet(critical, CacheType.CRITICAL));
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals("ok", fallback[0]);
        assertEquals("saved", data(fallback));
        // A path never answered successfully has nothing cached, so CRITICAL reports fail.
        assertEquals("fail", send(BasicMApiRequest.mapiGet(server.base() + "/missing.bin", CacheType.CRITICAL))[0]);
    }
}
