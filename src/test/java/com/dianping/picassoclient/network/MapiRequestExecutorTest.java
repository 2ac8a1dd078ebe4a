package com.dianping.picassoclient.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.dianping.dataservice.mapi.impl.DefaultMApiService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;

import rx.Subscription;
import rx.functions.Action1;
import servers.MapiServer;

/** The script list query goes out as a mapi form POST and its answer body comes back as is. */
@RunWith(RobolectricTestRunner.class)
public class MapiRequestExecutorTest {
    private final MapiServer server = server();

    private static MapiServer server() {
        try {
            return new MapiServer();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Object[] execute(HttpRequest request) throws InterruptedException {
        final Object[] out = new Object[2];
        Subscription s = new MapiRequestExecutor(new DefaultMApiService(RuntimeEnvironment.getApplication()))
                .execute(request).subscribe(new Action1<HttpResponse>() {
                    @Override
                    public void call(HttpResponse response) {
                        out[0] = response;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        out[1] = error;
                    }
                });
        for (int i = 0; i < 500 && out[0] == null && out[1] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        s.unsubscribe();
        return out;
    }

    private HttpRequest query() {
        HttpRequest request = new HttpRequest();
        request.url = server.base() + "/mapi/picasso/queryjs.bin";
        request.body.put("picassolist", "[{\"group\":\"g\"}]");
        request.body.put("lastupdatetime", "17");
        request.body.put("other", "x");
        request.headers.put("User-Agent", "MApi 1.1 (picasso)");
        request.headers.put("X-Tag", "t");
        return request;
    }

    @Test
    public void formIsPostedAndBodyReturned() throws Exception {
        byte[] body = MapiServer.Archive.object(0, "lastUpdateTime", "18");
        server.answer("/mapi/picasso/queryjs.bin", 200, body);

        Object[] out = execute(query());

        assertArrayEquals(body, ((HttpResponse) out[0]).data);
        assertEquals("", ((HttpResponse) out[0]).message);
        MapiServer.Received received = server.received.get(0);
        assertEquals("POST", received.method);
        assertEquals("picassolist=%5B%7B%22group%22%3A%22g%22%7D%5D&lastupdatetime=17",
                new String(received.body, StandardCharsets.UTF_8));
        assertEquals("t", received.headers.get("x-tag"));
        assertFalse("MApi 1.1 (picasso)".equals(received.headers.get("user-agent")));
    }

    @Test
    public void failedRequestEndsTheStreamWithTheServerMessage() throws Exception {
        server.answer("/mapi/picasso/queryjs.bin", 500,
                MapiServer.Archive.object(0, "title", "错误", "content", "服务暂不可用", "flag", 0));

        Object[] out = execute(query());

        assertNull(out[0]);
        assertEquals("服务暂不可用", ((Throwable) out[1]).getMessage());
    }
}
