/*
 * Runs DefaultMApiService against a local MapiServer. run() executes a request and pumps the main
 * looper until one of the handler's callbacks fires, returning the response and reporting success
 * through a flag. One test covers typed and untyped decoding of a binary archive answer and the
 * default header from the config holder. The other covers a server error message on status 450,
 * form-encoded POST bodies, and the network message on a 404.
 */
package com.dianping.dataservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiConfigHolder;
import com.dianping.dataservice.mapi.MApiConfigProvider;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.impl.DefaultMApiService;
import com.dianping.model.KV;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;

import servers.MapiServer;

@RunWith(RobolectricTestRunner.class)
public class MApiServiceTest {
    /**
     * Wraps the checked exception so the server can be created in a field initializer.
     */
    public static MapiServer server() {
        try {
            return new MapiServer();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * JUnit makes a new test instance per test, so each test gets its own server.
     */
    private final MapiServer server = server();

    @After
    public void tearDown() {
        server.stop();
        // Clears the config provider, so a provider set by one test does not reach the next.
        MApiConfigHolder.set(null);
    }

    /** Runs the main looper until the handler heard the end of the request. */
    static MApiResponse[] run(DefaultMApiService service, BasicMApiRequest request, final boolean[] ok) throws InterruptedException {
        // Only onRequestFinish sets ok, so a failure leaves it as the caller left it. If neither
        // callback fires within 500 rounds of 10 ms, out[0] is returned as null.
        final MApiResponse[] out = new MApiResponse[1];
        service.exec(request, new RequestHandler<BasicMApiRequest, MApiResponse>() {
            @Override
            public void onRequestFinish(BasicMApiRequest r, MApiResponse response) {
                ok[0] = true;
                out[0] = response;
            }

            @Override
            public void onRequestFailed(BasicMApiRequest r, MApiResponse response) {
                out[0] = response;
            }
        });
        for (int i = 0; i < 500 && out[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return out;
    }

    @Test
    public void answerIsDecodedAndDefaultHeadersAreSent() throws Exception {
        MApiConfigHolder.set(new MApiConfigProvider() {
            @Override
            public String getExtraInfo() {
                return null;
            }

            @Override
            public List<? extends NameValuePair> getDefaultHeaders() {
                return Collections.singletonList(new BasicNameValuePair("User-Agent", "MApi 1.3 (test)"));
            }
        });
        // The archive holds key "city" and value in its "key" and "value" fields.
        server.answer("/mapi/kv.bin", 200, MapiServer.Archive.object(1, "key", "city", "value", "上海"));
        DefaultMApiService service = new DefaultMApiService(RuntimeEnvironment.getApplication());

        boolean[] ok = new boolean[1];
        // A typed request with caching disabled decodes through KV.ARCHIVE_CREATOR into a KV
        // object.
        BasicMApiRequest<KV> typed = new BasicMApiRequest<>(server.base() + "/mapi/kv.bin", "GET", null, CacheType.DISABLED, KV.ARCHIVE_CREATOR);
        MApiResponse response = run(service, typed, ok)[0];
        assertTrue(ok[0]);
        KV kv = (KV) response.result();
        assertEquals("city", kv.key);
        assertEquals("上海", kv.value);
        // Received header names are looked up in lower case.
        assertEquals("MApi 1.3 (test)", server.received.get(0).headers.get("user-agent"));

        // Reset because run only ever sets ok to true.
        ok[0] = false;
        // The untyped mapiGet answer decodes to a DPObject that is read by field name.
        response = run(service, BasicMApiRequest.mapiGet(server.base() + "/mapi/kv.bin", CacheType.NORMAL), ok)[0];
        assertTrue(ok[0]);
        assertEquals("上海", ((DPObject) response.result()).getString("value"));
    }

    @Test
    public void failuresCarryTheServerMessageOrANetworkMessage() throws Exception {
        // A 450 answer carrying an archive with title, content and flag fields.
        server.answer("/mapi/fail.bin", 450, MapiServer.Archive.object(1, "title", "提示", "content", "请先登录", "flag", 2));
        DefaultMApiService service = new DefaultMApiService(RuntimeEnvironment.getApplication());
        boolean[] ok = new boolean[1];

        MApiResponse response = run(service, BasicMApiRequest.mapiPost(server.base() + "/mapi/fail.bin", "a", "b c"), ok)[0];
        assertEquals(false, ok[0]);
        assertEquals("请先登录", response.message().content());
        assertEquals(2, response.message().flag());
        assertEquals(450, response.message().statusCode());
        // mapiPost form-encodes its pairs, so "a" and "b c" become "a=b+c".
        assertEquals("a=b+c", new String(server.received.get(0).body));
        assertNull(response.result());

        // No answer is registered for this path, so the server gives 404 and the response carries
        // the fixed network message instead of a server one.
        response = run(service, BasicMApiRequest.mapiGet(server.base() + "/none.bin", CacheType.DISABLED), ok)[0];
        assertEquals(404, response.message().statusCode());
        assertEquals("网络不给力哦", response.message().content());
    }
}
