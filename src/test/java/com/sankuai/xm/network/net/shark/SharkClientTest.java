package com.sankuai.xm.network.net.shark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response2;
import com.dianping.nvnetwork.RxInterceptor;
import com.sankuai.xm.network.DefaultNetworkFactory;
import com.sankuai.xm.network.net.NetResponse;
import com.sankuai.xm.network.net.NetworkClient;
import com.sankuai.xm.network.net.NetworkResponse;
import com.sankuai.xm.network.net.config.NetworkConfig;
import com.sankuai.xm.stub.ImServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.Observable;
import rx.functions.Action1;

/** The IM shark client: a call runs through the NV service, with the client's interceptors on request and answer. */
@RunWith(RobolectricTestRunner.class)
public class SharkClientTest {

    @Test
    public void postGoesThroughInterceptorsToTheServer() throws Exception {
        final ImServerStub server = new ImServerStub();
        try {
            NetworkClient client = new DefaultNetworkFactory().create(2);
            assertTrue(client instanceof SharkClient);
            client.init(RuntimeEnvironment.getApplication(), new NetworkConfig.Builder().build());
            final String[] seen = new String[1];
            client.addInterceptor(new NetworkClient.Interceptor2() {
                @Override
                public NetResponse transformRequest(NetResponse request) {
                    request.setUrl(request.getUrl().replace("http://im.invalid", server.baseUrl()));
                    return request;
                }

                @Override
                public NetworkResponse transformResponse(NetResponse request, NetworkResponse response) {
                    seen[0] = request.getUrl() + " " + response.getStatusCode();
                    return response;
                }
            });
            NetResponse request = new NetResponse();
            request.setUrl("http://im.invalid/msg/send");
            request.setStatusCode(1);
            request.setBody("{\"text\":\"hi\"}");
            NetworkResponse response = client.buildInterceptor(request).execute();
            assertEquals(200, response.getStatusCode());
            assertTrue(response.getBody(), response.getBody().contains("\"text\":\"hi\""));
            assertEquals(server.baseUrl() + "/msg/send 200", seen[0]);
        } finally {
            server.stop();
        }
    }

    @Test
    public void requestDroppedByAnInterceptorFailsTheStream() {
        SharkClient client = new SharkClient();
        client.addInterceptor(new NetworkClient.Interceptor2() {
            @Override
            public NetResponse transformRequest(NetResponse request) {
                return null;
            }

            @Override
            public NetworkResponse transformResponse(NetResponse request, NetworkResponse response) {
                return response;
            }
        });
        final Request shark = new Request.Builder().url("http://im.invalid/msg/send").method("GET").build();
        Observable<Response2> answer = client.new RequestMapper().intercept(new RxInterceptor.Chain() {
            @Override
            public Request request() {
                return shark;
            }

            @Override
            public Observable<Response2> proceed(Request request) {
                throw new AssertionError("a dropped request is not sent");
            }
        });
        assertNotNull(answer);
        final Throwable[] failed = new Throwable[1];
        answer.subscribe(new Action1<Response2>() {
            @Override
            public void call(Response2 response) {
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                failed[0] = e;
            }
        });
        assertTrue(failed[0] instanceof IllegalStateException);
    }
}
