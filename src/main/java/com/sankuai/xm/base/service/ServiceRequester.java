/*
 * Declares a name-keyed handoff: request(Class) gives a chainable request whose subscribe hands in
 * a callback, optionally sticky and tied to a context, and request(String) gives a setter whose
 * deliver passes a value to the callbacks under that name.
 */
package com.sankuai.xm.base.service;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

import com.sankuai.xm.base.callback.ResultCallback;

/**
 * 服务请求者
 */
public interface ServiceRequester {

    @NonNull
    <T> ServiceRequest<T> request(Class<T> name);

    @NonNull
    <T> ValueSetter<T> request(String name);

    interface ServiceSubscriber<T> {
        void subscribe(ResultCallback<T> callback);
    }

    interface ServiceRequest<T> extends ServiceSubscriber<T> {

        @CheckResult
        ServiceRequest<T> withContext(Context context);

        @CheckResult
        ServiceRequest<T> sticky();
    }

    interface ValueSetter<T> {

        void deliver(T value);
    }
}
