/*
 * Runs MAPI requests as Rx streams and consults a local BabelCache according to each request's
 * cache policy. loadResponse turns the request into a BabelRequest. For NORMAL, HOURLY, DAILY or
 * SERVICE it tries the cache first and falls back to the network. For any other policy it goes to
 * the network first and, only for CRITICAL, falls back to a valid cached entry when the service
 * reports failure. Each successful network response is also queued to a background-looper handler
 * that writes it into the cache. sendRequest subscribes on the IO scheduler and reports the
 * outcome to the caller's handler on the main thread.
 */
package com.dianping.babel.client;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.babel.BabelRequest;
import com.dianping.babel.BabelResponse;
import com.dianping.babel.cache.BabelCache;
import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.Response;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.impl.DefaultMapiResponse;
import com.dianping.dataservice.mapi.impl.MApiDecoder;
import com.dianping.util.LooperUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BabelRequestExecutor {

    private com.dianping.dataservice.mapi.MApiService mapiService;
    private BabelCache cache;

    private ConcurrentHashMap<HttpRequest, RequestHandler> pendingRequests = new ConcurrentHashMap<>();

    /**
     * Cache writes happen on the background looper, so the thread that delivered the network
     * response never waits on storage. Each message's obj is a PendingResult posted by
     * executeRequest on success.
     */
    private final Handler resultHandler = new Handler(LooperUtils.backgroundLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.getData() != null) {
                PendingResult pendingResult = (PendingResult) msg.obj;
                cache.save(pendingResult.request, pendingResult.response);
            }
        }
    };

    public BabelRequestExecutor(com.dianping.dataservice.mapi.MApiService mapiService, Context context) {
        this.mapiService = mapiService;
        this.cache = new BabelCache(context);
    }

    final MApiResponse errorResponse = new DefaultMapiResponse(-1, null, null, null, "error");

    /**
     * Chooses cache-first or network-first by the converted request's cache policy. The returned
     * Observable does no work until it is subscribed.
     */
    private Observable<MApiResponse> loadResponse(final com.dianping.dataservice.mapi.MapiRequest request) {

        BabelRequest cached;
        // Bridge requests take their policy from bridgeCacheType; all other requests use
        // cacheType. Both are mapped through toBabelCachePolicy.
        if (request instanceof com.dianping.MapiBridgeRequest) {
            cached = toBabelRequest(((com.dianping.MapiBridgeRequest)request));
        }
        else {
            cached = toBabelRequestFromMapi(request);
        }

        if (cached.cachePolicy() == com.dianping.babel.cache.CachePolicy.NORMAL ||
                cached.cachePolicy() == com.dianping.babel.cache.CachePolicy.HOURLY ||
                cached.cachePolicy() == com.dianping.babel.cache.CachePolicy.DAILY ||
                cached.cachePolicy() == com.dianping.babel.cache.CachePolicy.SERVICE) {
            final BabelRequest finalCached = cached;
            // Deferring the lookup makes cache.load run at subscription time, on the IO scheduler
            // chosen in sendRequest, rather than on the caller's thread when loadResponse is
            // called.
            return Observable.defer(new Func0<Observable<MApiResponse>>() {
                @Override
                public Observable<MApiResponse> call() {
                    return cache.load(finalCached).flatMap(new Func1<BabelResponse, Observable<MApiResponse>>() {
                        @Override
                        public Observable<MApiResponse> call(BabelResponse response) {
                            // A hit that is not valid counts as a miss. For example, an invalid
                            // HOURLY entry leads to a full network request, and that request's
                            // result is then saved again.
                            if (response.isValid()) {
                                return Observable.just(toMapiResponse(response));
                            }
                            else {
                                return executeRequest(request);
                            }
                        }
                    });
                }
            });
        }
        else {
            final BabelRequest finalCached = cached;
            return executeRequest(request).onErrorResumeNext(new Func1<Throwable, Observable<? extends MApiResponse>>() {
                @Override
                public Observable<? extends MApiResponse> call(final Throwable e) {
                    // Cache fallback needs both conditions. A service failure under DISABLED, or
                    // any other kind of throwable under CRITICAL, is passed on unchanged.
                    if (e instanceof RequestException &&
                            finalCached.cachePolicy() == com.dianping.babel.cache.CachePolicy.CRITICAL) {
                        return cache.load(finalCached).flatMap(new Func1<BabelResponse, Observable<MApiResponse>>() {
                            @Override
                            public Observable<MApiResponse> call(BabelResponse response) {
                                if (response.isValid()) {
                                    return Observable.just(toMapiResponse(response));
                                }
                                else {
                                    // Re-emitting the original error instead of a new one keeps
                                    // the service's failed response available to sendRequest.
                                    return Observable.error(e);
                                }
                            }
                        });
                    }
                    else {
                        return Observable.error(e);
                    }
                }
            });
        }

    }

    public void sendRequest(final com.dianping.dataservice.mapi.MapiRequest request, final RequestHandler<com.dianping.dataservice.mapi.MapiRequest, MApiResponse> mapiListener) {
        // If pendingRequests already holds this request, the call does nothing and neither
        // listener method is invoked.
        if (!pendingRequests.containsKey(request)) {
            // The work runs on the IO scheduler, and both callbacks are delivered on the Android
            // main thread.
            loadResponse(request).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<MApiResponse>() {
                @Override
                public void call(MApiResponse response) {
                    mapiListener.onRequestFinish(request, response);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable error) {
                    MApiResponse response;
                    // A RequestException carries the response the service reported. Any other
                    // throwable, such as one raised while decoding cached data, is wrapped in a
                    // status -1 response that holds the throwable as its error.
                    if (error instanceof RequestException) {
                        response = ((RequestException) error).response;
                    }
                    else {
                        response = new DefaultMapiResponse(-1, null, null, null, error);
                    }
                    mapiListener.onRequestFailed(request, response);
                }
            });
        }
    }

    /**
     * Each subscription calls mapiService.exec once more, so subscribing twice sends two network
     * requests. The stream emits one response and completes, or emits a RequestException.
     */
    Observable<MApiResponse> executeRequest(final com.dianping.dataservice.mapi.MapiRequest request) {
        return Observable.create(new Observable.OnSubscribe<MApiResponse>() {
            @Override
            public void call(final Subscriber<? super MApiResponse> subscriber) {
                mapiService.exec(request, new RequestHandler() {
                    @Override
                    public void onRequestFailed(Request req, Response resp) {
                        fail(((com.dianping.dataservice.mapi.MapiRequest) req), (MApiResponse) resp);
                    }

                    @Override
                    public void onRequestFinish(Request req, Response resp) {
                        succeed(((com.dianping.dataservice.mapi.MapiRequest) req), (MApiResponse) resp);
                    }
                    public void succeed(com.dianping.dataservice.mapi.MapiRequest req, MApiResponse resp) {
                        // The cache write is queued before the response is emitted. The entry is
                        // keyed by the request converted with toBabelRequestFromMapi.
                        resultHandler.sendMessage(resultHandler.obtainMessage(0, new PendingResult(toBabelRequestFromMapi(req), toBabelResponse(resp))));
                        subscriber.onNext(resp);
                        subscriber.onCompleted();
                    }

                    public void fail(com.dianping.dataservice.mapi.MapiRequest req, MApiResponse resp) {
                        // Wrapping the failed response lets loadResponse tell service failures
                        // apart from other errors and lets sendRequest return that same response
                        // to the caller.
                        subscriber.onError(new RequestException(resp));
                    }
                });
            }
        });
    }


    /**
     * Rebuilds an MApiResponse from a cached BabelResponse. Headers become name-value pairs, and
     * the raw bytes are decoded with MApiDecoder. Null data gives a null result instead of a
     * decode call.
     */
    private MApiResponse toMapiResponse(BabelResponse response) {
        List<NameValuePair> list = new ArrayList<>();
        if (response.headers() != null) {
            for (Map.Entry<String, String> entry : response.headers().entrySet()) {
                list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }
        Object result = null;
        if (response.data() != null) {
            result = MApiDecoder.decode(response.data());
        }
        return new DefaultMapiResponse(response.statusCode(), result, list, response.result(), response.error(), response.isCache(), response.time());
    }

    /**
     * Header pairs are folded into a map, so when a name appears twice the later value wins. For
     * example, two pairs named A with values 1 and 2 are stored as A=2.
     */
    private BabelResponse toBabelResponse(MApiResponse response) {
        HashMap<String, String> headers = new HashMap<>();
        if (response.headers() != null) {
            for (NameValuePair header: response.headers()) {
                headers.put(header.getName(), header.getValue());
            }
        }
        // The raw bytes are stored rather than the decoded result, and toMapiResponse decodes them
        // again when reading from the cache.
        return new BabelResponse(response.statusCode(), response.rawData(), headers, response.result(), response.error(), response.isCache(), response.time());
    }

    /**
     * Builds the cache-side request from a bridge request, using the same header folding as
     * toBabelResponse. The policy comes from bridgeCacheType.
     */
    private BabelRequest toBabelRequest(com.dianping.MapiBridgeRequest mapiBridgeRequest) {
        HashMap<String, String> headers = new HashMap<>();
        if (mapiBridgeRequest.headers() != null) {
            for (NameValuePair header: mapiBridgeRequest.headers()) {
                headers.put(header.getName(), header.getValue());
            }
        }
        return new BabelRequest(mapiBridgeRequest.url(), mapiBridgeRequest.method(), headers, mapiBridgeRequest.input(), mapiBridgeRequest.timeout(), toBabelCachePolicy(mapiBridgeRequest.bridgeCacheType()));
    }

    private BabelRequest toBabelRequestFromMapi(com.dianping.dataservice.mapi.MapiRequest mapiRequest) {
        HashMap<String, String> headers = new HashMap<>();
        if (mapiRequest.headers() != null) {
            for (NameValuePair header: mapiRequest.headers()) {
                headers.put(header.getName(), header.getValue());
            }
        }
        return new BabelRequest(mapiRequest.url(), mapiRequest.method(), headers, mapiRequest.input(), mapiRequest.timeout(), toBabelCachePolicy(mapiRequest.cacheType()));
    }

    /**
     * Each known CacheType maps to the CachePolicy of the same name. Null or any other value falls
     * through to DISABLED, which makes loadResponse go network-first with no cache fallback.
     */
    private com.dianping.babel.cache.CachePolicy toBabelCachePolicy(CacheType mapiCachePolicy) {
        if (mapiCachePolicy == CacheType.DISABLED) {
            return com.dianping.babel.cache.CachePolicy.DISABLED;
        }
        else if (mapiCachePolicy == CacheType.NORMAL) {
            return com.dianping.babel.cache.CachePolicy.NORMAL;
        }
        else if (mapiCachePolicy == CacheType.HOURLY) {
            return com.dianping.babel.cache.CachePolicy.HOURLY;
        }
        else if (mapiCachePolicy == CacheType.DAILY) {
            return com.dianping.babel.cache.CachePolicy.DAILY;
        }
        else if (mapiCachePolicy == CacheType.CRITICAL) {
            return com.dianping.babel.cache.CachePolicy.CRITICAL;
        }
        else if (mapiCachePolicy == CacheType.SERVICE) {
            return com.dianping.babel.cache.CachePolicy.SERVICE;
        }
        return com.dianping.babel.cache.CachePolicy.DISABLED;
    }

    /**
     * Pairs a converted request and response so a single Handler message can carry both to the
     * cache writer.
     */
    private static class PendingResult {
        BabelRequest request;
        BabelResponse response;
        PendingResult(BabelRequest request, BabelResponse response) {
            this.request = request;
            this.response = response;
        }
    }

    /**
     * Carries the failed MApiResponse so sendRequest can hand it to onRequestFailed unchanged.
     */
    class RequestException extends Exception {
        MApiResponse response;
        public RequestException(MApiResponse response){
            this.response = response;

        }
    }

}
