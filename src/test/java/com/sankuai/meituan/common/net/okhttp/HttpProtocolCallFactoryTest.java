/*
 * Runs in-house retrofit calls through HttpProtocolCallFactory against a local ApiServer and
 * checks both the converted responses and the requests the server recorded. Each test primes a
 * path with server.json and builds an Api proxy through api() or its own Retrofit. It then makes
 * the call and inspects server.last() for target, method, headers and body. The tests cover
 * annotation-driven GET and form POST with Gson conversion, a 404 on both the Call and the RxJava
 * Observable path, an interceptor that edits the URL, and enqueue delivery on the main looper with
 * a custom body converter.
 */
package com.sankuai.meituan.common.net.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;
import com.sankuai.meituan.retrofit2.exception.HttpException;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.Field;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Headers;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Path;
import com.sankuai.meituan.retrofit2.http.Query;
import com.sankuai.meituan.retrofit2.http.QueryMap;
import com.sankuai.meituan.retrofit2.http.Url;
import com.sankuai.meituan.retrofit2.raw.RawResponse;
import com.squareup.okhttp.OkHttpClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import servers.ApiServer;

/**
 * The in-house retrofit over the okhttp call factory that picks HTTP/1 or HTTP/2 clients, against
 * a loopback API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpProtocolCallFactoryTest {
    /**
     * Gson target for the JSON objects the server returns; Gson binds by field name, so these must
     * match the JSON keys "name" and "count".
     */
    static class Item {
        String name;
        int count;
    }

    interface Api {
        /**
         * Fixed Accept header that the first test reads back from the recorded request.
         */
        @Headers("Accept: application/json")
        @GET("group/v1/user/{userid}/items")
        Call<List<Item>> items(@Path("userid") long userId, @QueryMap Map<String, String> options);

        @FormUrlEncoded
        @POST("group/v1/user/{userid}/add")
        Call<Item> add(@Path("userid") long userId, @Query("token") String token,
                @Field("type") String type, @Field("ids") String ids, @Field("skip") String skip);

        /**
         * No relative path: the whole URL comes from the argument, and the Observable return type
         * needs the RxJava call adapter that api() adds.
         */
        @GET
        Observable<ResponseBody> raw(@Url String url);

        @POST
        Call<ResponseBody> postJson(@Url String url, @Body JSONObject json);
    }

    /**
     * JUnit makes a new test instance per test method, so each test gets its own server, stopped
     * in tearDown.
     */
    private final ApiServer server;

    public HttpProtocolCallFactoryTest() throws IOException {
        server = new ApiServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Base URL is the server root, so relative paths such as group/v1/... land on it; interceptors
     * are added in the order given, and with none the calls go straight to the call factory.
     */
    private Api api(Interceptor... interceptors) {
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(server.url("/"))
                .callFactory(HttpProtocolCallFactory.create(new OkHttpClient()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create());
        for (Interceptor i : interceptors) {
            builder.addInterceptor(i);
        }
        return builder.build().create(Api.class);
    }

    @Test
    public void getAndPostBuildRequestsFromAnnotationsAndConvertJson() throws Exception {
        server.json("/group/v1/user/7/items", 200, "[{\"name\":\"a b\",\"count\":2}]");
        // The map value "x y&z" checks query encoding: the space becomes + and & becomes %26,
        // giving q=x+y%26z, so the value stays a single parameter.
        Response<List<Item>> list = api().items(7, Collections.singletonMap("q", "x y&z")).execute();
        assertEquals(200, list.code());
        assertEquals("a b", list.body().get(0).name);
        assertEquals(2, list.body().get(0).count);
        assertEquals("/group/v1/user/7/items?q=x+y%26z", server.last().target);
        assertEquals("application/json", server.last().header("Accept"));

        server.json("/group/v1/user/7/add", 200, "{\"name\":\"ok\"}");
        // null for skip: the recorded body below holds only type and ids, and the comma in "1,2"
        // is sent as %2C.
        Item added = api().add(7, "tk", "poi", "1,2", null).execute().body();
        assertEquals("ok", added.name);
        ApiServer.Recorded post = server.last();
        assertEquals("POST", post.method);
        // The @Query token goes into the URL, while the @Field values go into the body.
        assertEquals("/group/v1/user/7/add?token=tk", post.target);
        assertEquals("type=poi&ids=1%2C2", post.body);
        // startsWith, because a charset parameter may follow the media type.
        assertTrue(post.header("Content-Type").startsWith("application/x-www-form-urlencoded"));
    }

    @Test
    public void errorCodeGivesNoBodyAndRxFailsWithHttpException() throws Exception {
        // Nothing was primed for user 1, so the server answers 404; the Call still returns a
        // Response, with a null body, instead of throwing.
        Response<List<Item>> missing = api().items(1, Collections.<String, String>emptyMap()).execute();
        assertEquals(404, missing.code());
        assertNull(missing.body());

        try {
            // Through the RxJava adapter the same 404 surfaces as an HttpException from the
            // blocking first(); fail() catches the case where it returns normally.
            api().raw(server.url("/none")).toBlocking().first();
            fail();
        } catch (HttpException e) {
            assertEquals(404, e.code());
        }
    }

    @Test
    public void interceptorRewritesRequestBeforeTheCallFactory() throws Exception {
        server.json("/data", 200, "{\"data\":1}");
        Interceptor addParam = new Interceptor() {
            @Override
            public RawResponse intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // Plain string concatenation is enough here because /data carries no query string
                // yet.
                return chain.proceed(request.newBuilder().url(request.url() + "?uuid=u1").build());
            }
        };
        ResponseBody body = api(addParam).raw(server.url("/data")).toBlocking().first();
        assertEquals("{\"data\":1}", body.string());
        // The server saw the rewritten target, so the interceptor ran before the request was sent.
        assertEquals("/data?uuid=u1", server.last().target);
    }

    @Test
    public void enqueueAnswersOnMainThreadAndBodyConverterFactoryIsAsked() throws Exception {
        server.json("/report", 201, "{}");
        // Built apart from api(): it uses UrlConnectionCallFactory, and the factory below is its
        // only added converter, so that factory has to handle postJson's JSONObject body.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(server.url("/"))
                .callFactory(UrlConnectionCallFactory.create())
                .addConverterFactory(new Converter.Factory() {
                    @Override
                    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] p, Annotation[] m, Retrofit r) {
                        // Returns null for any other type so this factory declines it; for
                        // JSONObject it sends toString() as UTF-8 bytes with type
                        // application/json, which the last two assertions read back.
                        return type != JSONObject.class ? null : new Converter<JSONObject, RequestBody>() {
                            @Override
                            public RequestBody convert(JSONObject value) throws IOException {
                                return RequestBodyBuilder.build(value.toString().getBytes("UTF-8"), "application/json");
                            }
                        };
                    }
                })
                .build();
        // Atomic references carry the callback's thread and status code back to the test thread.
        final AtomicReference<Thread> thread = new AtomicReference<>();
        final AtomicReference<Integer> code = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        // The relative path "report" resolves against the root base URL to /report, the path
        // primed above.
        retrofit.create(Api.class).postJson("report", new JSONObject().put("k", "v")).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                thread.set(Thread.currentThread());
                code.set(response.code());
                done.countDown();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Counting down on failure too lets the wait loop end; code then stays null and
                // the 201 assertion fails.
                done.countDown();
            }
        });
        // Robolectric's main looper does not run by itself, so each round idles it to run any
        // posted callback, then waits up to 50 ms; 100 rounds give about 5 s.
        for (int i = 0; i < 100 && done.getCount() > 0; i++) {
            ShadowLooper.idleMainLooper();
            done.await(50, TimeUnit.MILLISECONDS);
        }
        assertEquals(Integer.valueOf(201), code.get());
        // The callback must run on the main looper's thread, which shows that enqueue delivers its
        // result there.
        assertEquals(Looper.getMainLooper().getThread(), thread.get());
        assertEquals("{\"k\":\"v\"}", server.last().body);
        assertEquals("application/json", server.last().header("Content-Type"));
    }
}
