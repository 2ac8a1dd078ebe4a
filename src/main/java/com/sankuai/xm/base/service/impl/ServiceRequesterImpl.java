/*
 * Connects callers that wait for a named result with code that delivers it, using the
 * ServiceRegistry from ServiceLocator as the meeting point. A request's subscribe publishes the
 * caller's callback into the registry under the class's name; deliver later visits the callbacks
 * stored under that name and passes each the value. Nothing links the two sides except the name
 * string.
 */
package com.sankuai.xm.base.service.impl;

import android.content.Context;
import android.support.annotation.NonNull;

import com.sankuai.xm.base.callback.ResultCallback;
import com.sankuai.xm.base.service.ServiceLocator;
import com.sankuai.xm.base.service.ServiceRegistry;
import com.sankuai.xm.base.service.ServiceRequester;
import com.sankuai.xm.base.util.CollectionUtils;

public class ServiceRequesterImpl implements ServiceRequester {

    @NonNull
    @Override
    public <T> ServiceRequest<T> request(Class<T> name) {
        // Uses the class's full name, so a subscriber from request(Foo.class) is reached by
        // request(Foo.class.getName()).deliver(value).
        return newRequest(name.getName());
    }

    @NonNull
    public <T> ServiceRequest<T> newRequest(String key) {
        return new RequestImpl<>(key);
    }

    @NonNull
    @Override
    public <T> ValueSetter<T> request(String name) {
        return new ValueSetterImpl<>(name);
    }

    private final class RequestImpl<T> implements ServiceRequest<T> {

        private final String name;
        private Context context;
        private boolean stickyFlag = false;

        private RequestImpl(String name) {
            this.name = name;
        }

        @Override
        public void subscribe(final ResultCallback<T> callback) {
            // The registry is fetched on each call; ServiceLocator returns the same no-reset
            // instance every time.
            ServiceRegistry.NotifyRequest<ResultCallback<T>> notify = ServiceLocator.get(ServiceRegistry.class).notifier(name);
            if (stickyFlag) {
                notify = notify.sticky();
            }
            // withContext is called even when no context was set; with null the callback is not
            // tied to a lifecycle and stays stored.
            notify.withContext(context).publish(callback);
        }

        @Override
        public ServiceRequest<T> withContext(Context context) {
            this.context = context;
            return this;
        }

        @Override
        public ServiceRequest<T> sticky() {
            stickyFlag = true;
            return this;
        }
    }

    private final class ValueSetterImpl<T> implements ValueSetter<T> {
        private final String name;

        private ValueSetterImpl(String key) {
            this.name = key;
        }

        @Override
        public void deliver(final T value) {
            ServiceRegistry registry = ServiceLocator.get(ServiceRegistry.class);
            // The visit runs through the listener path, so callbacks get the value on a pool
            // thread, not the caller's; null entries are skipped.
            registry.<ResultCallback<T>>listener(name).subscribe(new CollectionUtils.Visitor<ResultCallback<T>>() {
                @Override
                public boolean visit(ResultCallback<T> callback) {
                    if (callback != null) {
                        callback.onResult(value);
                    }
                    return false;
                }
            });
        }
    }


}
