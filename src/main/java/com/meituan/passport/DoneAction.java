/*
 * Action0 that calls onCompleted on the subscriber it wraps; subscribeUserLock uses it to end that
 * subscriber when the dialog stream completes.
 */
package com.meituan.passport;

final class DoneAction implements rx.functions.Action0 {
    private final rx.Subscriber subscriber;

    private DoneAction(rx.Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    public static rx.functions.Action0 create(rx.Subscriber subscriber) {
        return new DoneAction(subscriber);
    }

    @Override
    public void call() {
        subscriber.onCompleted();
    }
}
