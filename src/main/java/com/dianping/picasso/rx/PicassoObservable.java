/*
 * Wraps an RxJava Observable so callers deal only with the Picasso subscriber and subscription
 * types. subscribe forwards every value, completion and error from an Rx Subscriber to the
 * PicassoSubscriber. It returns the Rx subscription wrapped for unsubscribing.
 */
package com.dianping.picasso.rx;

import rx.Observable;
import rx.Subscriber;

/**
 * The results of a runtime computation (inputs laid out off the UI thread).
 */
public class PicassoObservable<T> {
    private final Observable<T> observable;

    /**
     * Private, so instances come only from createObservable.
     */
    private PicassoObservable(Observable<T> observable) {
        this.observable = observable;
    }

    public static <T> PicassoObservable<T> createObservable(Observable<T> observable) {
        return new PicassoObservable<>(observable);
    }

    public PicassoSubscription subscribe(final PicassoSubscriber<T> subscriber) {
        return new PicassoSubscription(observable.subscribe(new Subscriber<T>() {
            @Override
            public void onCompleted() {
                subscriber.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                subscriber.onError(e);
            }

            @Override
            public void onNext(T t) {
                subscriber.onNext(t);
            }
        }));
    }
}
