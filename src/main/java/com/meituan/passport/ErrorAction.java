/*
 * Action1 that casts its argument to Throwable and passes it to onError of the wrapped subscriber;
 * subscribeUserLock uses it.
 */
package com.meituan.passport;

final class ErrorAction implements rx.functions.Action1 {
    private final rx.Subscriber subscriber;

    private ErrorAction(rx.Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    public static rx.functions.Action1 create(rx.Subscriber subscriber) {
        return new ErrorAction(subscriber);
    }

    @Override
    public void call(Object o) {
        subscriber.onError((Throwable) o);
    }
}
