/*
 * Adapts calls for service methods that return an RxJava Observable. get declines every other raw
 * type by returning null. For Observable<X> it reports X as the response type, so the response
 * converter targets X. adapt wraps execution in Observable.fromCallable, so nothing runs until
 * subscription, and every subscription executes the same call again.
 */
package com.sankuai.meituan.retrofit2.adapter.rxjava;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.CallAdapter;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.exception.HttpException;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Scheduler;

/**
 * Lets a service method return {@code Observable<T>}: each subscription runs the call once and
 * emits the body of a 2xx response, or fails with {@link HttpException} for any other code.
 */
public final class RxJavaCallAdapterFactory extends CallAdapter.Factory {
    /**
     * Null means no subscribeOn, so execute blocks whichever thread subscribes.
     */
    private final Scheduler scheduler;

    private RxJavaCallAdapterFactory(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    public static RxJavaCallAdapterFactory create() {
        return new RxJavaCallAdapterFactory(null);
    }

    /**
     * Calls are subscribed on the given scheduler.
     */
    public static RxJavaCallAdapterFactory createWithScheduler(Scheduler scheduler) {
        if (scheduler == null) throw new NullPointerException("scheduler == null");
        return new RxJavaCallAdapterFactory(scheduler);
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != Observable.class) {
            return null;
        }
        // A raw Observable has no type argument to convert to, so it is an error rather than a
        // decline.
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalStateException("Observable return type must be parameterized as Observable<Foo>");
        }
        final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
        return new CallAdapter<Object, Observable<Object>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public Observable<Object> adapt(final Call<Object> call) {
                Observable<Object> observable = Observable.fromCallable(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        Response<Object> response = call.execute();
                        // A non-successful response becomes onError with an HttpException holding
                        // the whole response, so subscribers can inspect the code. An IOException
                        // from execute also arrives as onError through fromCallable.
                        if (!response.isSuccessful()) {
                            throw new HttpException(response);
                        }
                        return response.body();
                    }
                });
                // subscribeOn moves only the execution of the call. Where results are observed is
                // left to the subscriber.
                return scheduler == null ? observable : observable.subscribeOn(scheduler);
            }
        };
    }
}
