package com.meituan.passport.utils;

import com.meituan.android.singleton.ContextHolder;
import com.meituan.passport.plugins.PassportPlugins;
import com.meituan.passport.sso.SsoStorage;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func2;

/**
 * Builds passport requests and their subscribers.
 */
public class RxUtils {

    /**
     * A request built, on each subscription, from the device's passport id and fingerprint.
     */
    public static <T> Observable<T> createObservable(final Func2<String, String, ? extends Observable<T>> request) {
        return Observable.defer(new Func0<Observable<T>>() {
            @Override
            public Observable<T> call() {
                return request.call(SsoStorage.getDeviceId(ContextHolder.getContext()),
                        PassportPlugins.getInstance().getFingerprint());
            }
        });
    }

    /**
     * A request built from the request and response codes of a security verification; the first
     * attempt carries none, and a verification asked for by the server is run by the resume
     * handlers.
     */
    public static <T> Observable<T> fromYoda(final Func2<String, String, ? extends Observable<T>> request) {
        return Observable.defer(new Func0<Observable<T>>() {
            @Override
            public Observable<T> call() {
                return request.call("", "");
            }
        });
    }

    /**
     * A subscriber that hands each value to the action and ignores the end and errors.
     */
    public static <T> Subscriber<T> createSubscriber(final Action1<T> action) {
        return new Subscriber<T>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(T t) {
                action.call(t);
            }
        };
    }
}
