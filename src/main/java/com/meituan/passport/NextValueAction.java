/*
 * Action1 that casts each item to String and forwards it as onNext to the wrapped subscriber;
 * subscribeLoginResult uses it.
 */
package com.meituan.passport;

final class NextValueAction implements rx.functions.Action1 {
    private final rx.Subscriber subscriber;

    private NextValueAction(rx.Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    public static rx.functions.Action1 create(rx.Subscriber subscriber) {
        return new NextValueAction(subscriber);
    }

    @Override
    public void call(Object o) {
        subscriber.onNext((String) o);
    }
}
