/*
 * Action1 that forwards each materialized Notification as onNext to the wrapped subscriber;
 * subscribeUserLock uses it for dialog outcomes.
 */
package com.meituan.passport;

final class NextAction implements rx.functions.Action1 {
    private final rx.Subscriber subscriber;

    private NextAction(rx.Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    public static rx.functions.Action1 create(rx.Subscriber subscriber) {
        return new NextAction(subscriber);
    }

    @Override
    public void call(Object o) {
        subscriber.onNext((rx.Notification) o);
    }
}
