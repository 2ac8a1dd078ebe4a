/*
 * Holds one shared publish stream: post pushes any object into it and toObservable filters it by
 * class, so subscribers get only events posted after they subscribe.
 */
package com.dianping.nvnetwork.util;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Process-wide event stream: posted objects reach every current subscriber of their type.
 */
public class EventBus {
    private static final EventBus INSTANCE = new EventBus();

    /**
     * Serialized so posts from several threads reach subscribers one at a time.
     */
    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> type) {
        return bus.ofType(type);
    }
}
