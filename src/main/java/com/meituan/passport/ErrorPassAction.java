/*
 * Action1 that casts its argument to Throwable and passes it on to onError of the wrapped
 * subscriber; subscribeLoginResult uses it.
 */
package com.meituan.passport;

final class ErrorPassAction implements rx.functions.Action1 {
    private final rx.Subscriber subscriber;

    private ErrorPassAction(rx.Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    public static rx.functions.Action1 create(rx.Subscriber subscriber) {
        return new ErrorPassAction(subscriber);
    }

    @Override
    public void call(Object o) {
        subscriber.onError((Throwable) o);
    }
}
