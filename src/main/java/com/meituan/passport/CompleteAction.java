/*
 * Action0 that calls onCompleted on the subscriber it wraps; subscribeLoginResult uses it as the
 * completion callback for the shared result stream.
 */
package com.meituan.passport;

final class CompleteAction implements rx.functions.Action0 {
    private final rx.Subscriber subscriber;

    private CompleteAction(rx.Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    public static rx.functions.Action0 create(rx.Subscriber subscriber) {
        return new CompleteAction(subscriber);
    }

    @Override
    public void call() {
        subscriber.onCompleted();
    }
}
