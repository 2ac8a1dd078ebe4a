/*
 * Builds a chain over the interceptors copied from the builder. exec starts at index 0, and each
 * Chain.proceed moves one index on with the request it is handed. Past the last interceptor, the
 * request's URL is rewritten by MockManager and the request is sent by RequestExecutor, with debug
 * events counting sends, successes and failures. The handler form subscribes on the io scheduler,
 * delivers on the main thread and keeps the subscription in a map so abort can unsubscribe it.
 * execSync blocks on the first response emitted.
 */
package com.dianping.nvnetwork;

import android.content.Context;

import com.dianping.nvnetwork.debug.DebugEvent;
import com.dianping.nvnetwork.debug.DebugEventCode;
import com.dianping.nvnetwork.http.impl.RequestExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Runs each request through the interceptors in the order they were added, then over HTTP.
 */
public class NVDefaultNetworkService implements NVNetworkService {
    private final List<RxInterceptor> interceptors;
    private final RequestExecutor executor = new RequestExecutor();
    private final Map<Request, Subscription> running = new ConcurrentHashMap<>();

    private NVDefaultNetworkService(Builder builder) {
        // Copied, so interceptors added to the builder after build() do not reach this service.
        this.interceptors = new ArrayList<>(builder.interceptors);
    }

    @Override
    public Observable<Response2> exec(Request request) {
        return proceed(0, request);
    }

    private Observable<Response2> proceed(final int index, final Request request) {
        if (index >= interceptors.size()) {
            // Only the copy sent at the end of the chain gets the mock URL, so every interceptor
            // sees the URL as the caller gave it.
            Request sent = request.newBuilder().url(MockManager.getInstance().mockUrl(request.url())).build();
            return executor.exec(sent).doOnSubscribe(new Action0() {
                @Override
                public void call() {
                    DebugEvent.send(DebugEventCode.NV_DEBUG_EVENT_CODE_SHARK_HTTP_REQUEST_COUNT_ADD);
                }
            }).doOnNext(new Action1<Response2>() {
                @Override
                public void call(Response2 response) {
                    DebugEvent.send(response.isSuccess() ? DebugEventCode.NV_DEBUG_EVENT_CODE_SHARK_HTTP_REQUEST_SUCCEEDED_COUNT_ADD
                            : DebugEventCode.NV_DEBUG_EVENT_CODE_SHARK_HTTP_REQUEST_FAILED_COUNT_ADD);
                }
            });
        }
        // Each Chain captures its own index. An interceptor that calls proceed twice runs the rest
        // of the chain twice, and one that never calls it answers the request itself.
        return interceptors.get(index).intercept(new RxInterceptor.Chain() {
            @Override
            public Request request() {
                return request;
            }

            @Override
            public Observable<Response2> proceed(Request next) {
                return NVDefaultNetworkService.this.proceed(index + 1, next);
            }
        });
    }

    @Override
    public void exec(final Request request, final RequestHandler handler) {
        Subscription s = exec(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response2>() {
                    @Override
                    public void call(Response2 response) {
                        running.remove(request);
                        if (handler == null) {
                            return;
                        }
                        if (response.isSuccess()) {
                            handler.onRequestFinish(request, response);
                        } else {
                            handler.onRequestFailed(request, response);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        running.remove(request);
                        if (handler != null) {
                            // A stream error, such as one thrown by an interceptor, is turned into
                            // a failure response with status -170 and the throwable as its error,
                            // so the handler never sees a raw exception.
                            handler.onRequestFailed(request, new Response2.Builder().statusCode(-170).error(e).build());
                        }
                    }
                });
        // A subscription that has already finished is not stored. Otherwise it stays in the map
        // until the response, the error or abort removes it.
        if (!s.isUnsubscribed()) {
            running.put(request, s);
        }
    }

    @Override
    public Response2 execSync(Request request) {
        // Blocks the calling thread until the chain emits; if the chain completes without a
        // response, first() throws.
        return exec(request).toBlocking().first();
    }

    @Override
    public void abort(Request request) {
        Subscription s = running.remove(request);
        if (s != null) {
            s.unsubscribe();
        }
    }

    public static class Builder {
        private final List<RxInterceptor> interceptors = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addInterceptor(RxInterceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        /**
         * Switches the long-connection tunnel; requests go over HTTP either way here.
         */
        public Builder setEnabled(boolean enabled) {
            return this;
        }

        public NVDefaultNetworkService build() {
            return new NVDefaultNetworkService(this);
        }
    }
}
