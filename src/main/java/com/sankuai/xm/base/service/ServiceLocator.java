/*
 * Maps service interface types to factories that build each instance lazily and cache it, and
 * registers the registry and requester implementations when the class loads. get looks up the
 * factory for a type, falls back to a new proxy factory that it then keeps in the map, and asks
 * the factory for the instance using the context from LifecycleManager. resetAll drops every
 * cached instance that allows it, so the next get builds a fresh one, while the two built-in
 * services keep theirs.
 */
package com.sankuai.xm.base.service;

import android.content.Context;
import android.support.annotation.NonNull;

import com.sankuai.xm.base.lifecycle.LifecycleManager;
import com.sankuai.xm.base.service.impl.ServiceRegistryImpl;
import com.sankuai.xm.base.service.impl.ServiceRequesterImpl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceLocator {

    /**
     * managed service factories
     */
    private static final Map<Class<?>, ServiceFactory<?>> factories = new ConcurrentHashMap<>();

    static {
        // Both built-in services use NoResetFactory, so resetAll leaves their single instances in
        // place for the life of the process.
        register(ServiceRegistry.class, new NoResetFactory<ServiceRegistry>() {

            @Override
            public ServiceRegistry create(Context context) {
                return new ServiceRegistryImpl();
            }
        });

        register(ServiceRequester.class, new NoResetFactory<ServiceRequester>() {

            @NonNull
            @Override
            public ServiceRequester create(Context context) {
                return new ServiceRequesterImpl();
            }
        });
    }

    /**
     * The service factories are assigned to an interface type here.
     * Null arguments are ignored.
     * <p/>
     * For more please see {@link ServiceFactory}
     */
    protected static <T> void register(Class<T> type, ServiceFactory<T> factory) {
        if (type != null && factory != null) {
            // A later register for the same type replaces the earlier factory, and any instance
            // the old factory cached is not carried over.
            factories.put(type, factory);
        }
    }

    /**
     * looks up the factory registered for the type.
     */
    @SuppressWarnings("unchecked")
    private static synchronized <T> ServiceFactory<T> find(Class<T> type) {
        return (ServiceFactory<T>) factories.get(type);
    }

    public static <T> T get(Class<T> type) {
        ServiceFactory<T> factory = find(type);

        // The proxy factory is stored, so repeated get calls for an unregistered type return the
        // same cached proxy until resetAll clears it.
        if (factory == null) {
            factory = new ProxyServiceFactory<>(type);
            register(type, factory);
        }

        return factory.get(LifecycleManager.getInstance().getContext());
    }

    /**
     * Only reset and not rebuild.
     */
    public static void resetAll() {
        for (ServiceFactory<?> factory : factories.values()) {
            if (factory != null) {
                factory.reset();
            }
        }
    }

    public interface ServiceFactory<T> {
        T get(Context context);

        void reset();
    }

    public abstract static class CachedFactory<T> implements ServiceFactory<T> {

        private volatile T instance;

        @NonNull
        @Override
        public T get(Context context) {
            // The volatile field is read once into a local so the fast path needs no lock, then
            // checked again under the lock so concurrent first calls run create only once; if
            // create throws, instance stays null and the next call tries again.
            T info = instance;
            if (info == null) {
                synchronized (CachedFactory.this) {
                    info = instance;
                    if (info == null) {
                        instance = info = create(context);
                    }
                }
            }
            return info;
        }

        @Override
        public synchronized void reset() {
            instance = null;
        }

        @NonNull
        public abstract T create(Context context);
    }

    /**
     * make the service create and never release until the app process exit.
     */
    public abstract static class NoResetFactory<T> extends CachedFactory<T> {

        @Override
        public final void reset() {
            // no reset
        }
    }

    /**
     * creates a no-op proxy for an interface without a registered factory.
     */
    private static final class ProxyServiceFactory<T> extends CachedFactory<T> {

        private Class<T> serviceClass;

        ProxyServiceFactory(@NonNull Class<T> serviceClass) {
            this.serviceClass = serviceClass;
        }

        @NonNull
        @Override
        public T create(Context context) {
            // For a class with no registered factory, get throws IllegalArgumentException, and
            // because instance stays null every later get throws again.
            if (serviceClass.isInterface()) {
                return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{serviceClass}, new EmptyInvocationHandler());
            }
            throw new IllegalArgumentException("can not create a service for " + serviceClass.getName());
        }
    }

    /**
     * an empty invocationHandler that returns null for every call.
     */
    private static class EmptyInvocationHandler implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            // A method with a primitive return type makes the proxy throw NullPointerException
            // when it unboxes this null.
            return null;
        }
    }

}
