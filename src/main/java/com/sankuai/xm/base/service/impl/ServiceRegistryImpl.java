/*
 * Routes values between publishers and listeners that share a name, keeping one
 * RequestNotifierImpl, and so one ListenerStore, per class name or string. The public notifier and
 * listener methods return that same object, which starts each publish, filter or subscribe chain
 * by creating a fresh NotifyRequestImpl or ListenerRequestImpl over the shared store, so filter,
 * sticky, once and context settings apply only to that chain. Publishing puts values into the
 * store, per filter and optionally as sticky, and can tie a value's removal to a context's
 * destruction; subscribing hands a callback to a pool thread that visits the stored values.
 */
package com.sankuai.xm.base.service.impl;

import android.content.Context;
import android.support.annotation.NonNull;

import com.sankuai.xm.base.lifecycle.LifecycleHolder;
import com.sankuai.xm.base.lifecycle.LifecycleManager;
import com.sankuai.xm.base.service.ServiceRegistry;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.base.util.ListenerStore;
import com.sankuai.xm.extendwrapper.ThreadPoolWrapper;
import com.sankuai.xm.monitor.statistics.ErrorReporter;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceRegistryImpl implements ServiceRegistry {


    private final Map<String, RequestNotifierImpl> notifiers = new ConcurrentHashMap<>();

    @NonNull
    @Override
    public <T> NotifyRequest<T> notifier(@NonNull Class<T> serviceKey) {
        // Class-keyed and string-keyed lookups share one map, so notifier(Foo.class) and
        // notifier(Foo.class.getName()) reach the same store.
        return notifier(serviceKey.getName());
    }

    @NonNull
    @Override
    public <T> NotifyRequest<T> notifier(@NonNull String name) {
        return notifierFor(name);
    }

    @NonNull
    @Override
    public <T> ListenerRequest<T> listener(@NonNull Class<T> name) {
        return listener(name.getName());
    }

    @NonNull
    @Override
    public <T> ListenerRequest<T> listener(String name) {
        return notifierFor(name);
    }

    @NonNull
    @Override
    public <T> ListenerSet<T> getListeners(@NonNull Class<T> name) {
        final RequestNotifierImpl<T> notifier = notifierFor(name.getName());
        return new ListenerSet<T>() {
            @Override
            public void add(T value) {
                // Adding goes through publish with no filters, sticky flag or context, so it ends
                // in a plain store.put(value); removal works on the store directly.
                notifier.publish(value);
            }

            @Override
            public void remove(T value) {
                notifier.store.remove(value);
            }
        };
    }

    @SuppressWarnings("unchecked")
    private <T> RequestNotifierImpl<T> notifierFor(String name) {
        // The lock-free read serves the common case; only a miss takes the synchronized path.
        RequestNotifierImpl<T> notifier = notifiers.get(name);
        if (notifier != null) {
            return notifier;
        } else {
            return createNotifier(name);
        }
    }

    @SuppressWarnings("unchecked")
    private synchronized <T> RequestNotifierImpl<T> createNotifier(String name) {
        // Checked again under the lock so two threads missing the same name at once still end up
        // sharing one notifier.
        RequestNotifierImpl<T> notifier = notifiers.get(name);
        if (notifier == null) {
            notifier = new RequestNotifierImpl<>();
            notifiers.put(name, notifier);
        }
        return notifier;
    }

    // 支持粘性数据、数据筛选的数据分发实现
    private final class RequestNotifierImpl<T> implements NotifyRequest<T>, ListenerRequest<T> {

        private final ListenerStore<T> store = new ListenerStore<>();

        /**
         * A new request object per call keeps chained settings such as filters from reaching other
         * callers of the same name.
         */
        private NotifyRequest<T> asNotifier() {
            return new NotifyRequestImpl<>(store);
        }

        private ListenerRequest<T> asListener() {
            return new ListenerRequestImpl<>(store);
        }

        @Override
        public void publish(T value) {
            asNotifier().publish(value);
        }

        @Override
        public void broadcast(T value) {
            asNotifier().broadcast(value);
        }

        @Override
        public NotifyRequest<T> withContext(Context context) {
            return asNotifier().withContext(context);
        }

        @Override
        public NotifyRequest<T> filter(short filter) {
            return asNotifier().filter(filter);
        }

        @Override
        public NotifyRequest<T> sticky() {
            return asNotifier().sticky();
        }

        @Override
        public void subscribe(CollectionUtils.Visitor<T> callback) {
            asListener().subscribe(callback);
        }

        @Override
        public ListenerRequest<T> filter(short... filter) {
            return asListener().filter(filter);
        }

        @Override
        public ListenerRequest<T> once() {
            return asListener().once();
        }

    }

    // 进行数据发布操作，并支持数据筛选、粘性数据存储
    private final class NotifyRequestImpl<T> implements NotifyRequest<T> {

        private final HashSet<Short> filters = new HashSet<>();
        private final ListenerStore<T> store;
        private Context context;
        private boolean stickyFlag = false;

        NotifyRequestImpl(@NonNull ListenerStore<T> store) {
            this.store = store;
        }

        @Override
        public void publish(T value) {
            // A value published with a context is bound first, so that when that context is
            // destroyed the value is removed from the store again.
            dispatchOnLifecycle(value);

            // With filters, each filter slot gets the value and the unfiltered slot does not;
            // filter(1).filter(2).publish(v) calls putFiltered for 1 and 2 but never put.
            if (filters.size() > 0) {
                for (short filter : filters) {
                    store.putFiltered(filter, value);
                }
            } else {
                store.put(value);
            }

            // Sticky storage is in addition to the normal or filtered put above, not instead of
            // it.
            if (stickyFlag) {
                store.putSticky(value);
            }
        }

        @Override
        public void broadcast(T value) {
            // Broadcast skips the lifecycle binding and sticky storage of publish and only chooses
            // between filtered and unfiltered delivery.
            if (filters.size() > 0) {
                for (short filter : filters) {
                    store.broadcastFiltered(filter, value);
                }
            } else {
                store.broadcast(value);
            }
        }

        @Override
        public NotifyRequest<T> withContext(Context context) {
            this.context = context;
            return this;
        }

        @Override
        public NotifyRequest<T> filter(short filter) {
            // Filters accumulate in a set, so repeating a value has no effect.
            filters.add(filter);
            return this;
        }

        @Override
        public NotifyRequest<T> sticky() {
            stickyFlag = true;
            return this;
        }

        private void dispatchOnLifecycle(T value) {
            if (value != null && context != null) {
                LifecycleHolder<T> holder = new LifecycleHolder<T>(value) {
                    @Override
                    public void onDestroy(Context context) {
                        store.remove(getValue());
                        super.onDestroy(context);
                    }
                };
                LifecycleManager.register(context, holder);
            }
        }
    }

    // 在非UI线程上进行数据分发处理，并支持数据筛选
    private final class ListenerRequestImpl<T> implements ListenerRequest<T> {

        private final ListenerStore<T> store;
        private final HashSet<Short> filters = new HashSet<>();
        private boolean ready = false;
        private boolean onceFlag = false;

        private ListenerRequestImpl(@NonNull ListenerStore<T> store) {
            this.store = store;
        }

        @Override
        public void subscribe(final CollectionUtils.Visitor<T> callback) {
            // Unless ready is set, the callback runs on a pool thread, so subscribe returns before
            // any value is visited and the callback cannot assume the caller's thread.
            if (ready) {
                dispatch(callback);
            } else {
                ThreadPoolWrapper.getInstance().executeInPool(16, 2,
                        new Runnable() {
                            @Override
                            public void run() {
                                dispatch(callback);
                            }
                        });
            }
        }

        @Override
        public ListenerRequest<T> filter(short... filter) {
            // A null or empty argument leaves the request unfiltered.
            if (filter != null && filter.length > 0) {
                for (final short f : filter) {
                    filters.add(f);
                }
            }
            return this;
        }

        @Override
        public ListenerRequest<T> once() {
            onceFlag = true;
            return this;
        }

        private void dispatch(CollectionUtils.Visitor<T> callback) {
            try {
                // once takes precedence: when set, any filters are ignored and only visitOnce
                // runs.
                if (onceFlag) {
                    store.visitOnce(callback);
                } else {
                    if (filters.size() > 0) {
                        // The set is copied into a short array because visitFiltered takes
                        // primitive shorts; the HashSet's iteration order decides the array order.
                        short[] sArray = new short[filters.size()];
                        int i = 0;
                        for(short f: filters) {
                            sArray[i] = f;
                            i++;
                        }
                        store.visitFiltered(callback, sArray);
                    }
                    // This runs whether or not filters were set, so a filtered subscription passes
                    // the callback to visitFiltered and then to visit as well.
                    store.visit(callback);
                }
            } catch (Throwable t) {
                // Any Throwable from the store or the callback is reported here and not rethrown,
                // so the caller of subscribe never sees it.
                ErrorReporter.reportDailyThrowable("base", "ListenerService::safeNotify", t);
            }
        }
    }
}
