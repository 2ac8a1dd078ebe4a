/*
 * Wraps an interface in a dynamic proxy whose calls do not pass exceptions on to the caller. Each
 * call goes first to the listeners held by the singleton, then to the listener given for that
 * proxy. Any of them can claim the call by setting the handled flag and supplying the result.
 * Otherwise the call goes to impl, or to defaultImpl when impl is null. Failures are logged and
 * become null, and null is then replaced by a primitive zero value where the return type needs
 * one.
 */
package com.sankuai.xm.proxy;

import com.sankuai.xm.base.util.ValueHolder;

import com.sankuai.xm.log.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class SafeInterfaceProxy {
    private static SafeInterfaceProxy sInstance;
    private final Object lock = new Object();
    /**
     * Guarded by lock. notifyListeners copies it under the lock and iterates the copy, so
     * listeners run without holding the lock.
     */
    private List<InvocationListener> listeners = new ArrayList();

    public interface InvocationListener {
        Object invoke(ValueHolder<Boolean> handled, Class cls, Object defaultImpl, Object impl, Method method, Object[] args) throws Exception;
    }

    /**
     * The second null check, made inside the class lock, stops two threads from both creating an
     * instance.
     */
    public static SafeInterfaceProxy getInstance() {
        if (sInstance == null) {
            synchronized (SafeInterfaceProxy.class) {
                if (sInstance == null) {
                    sInstance = new SafeInterfaceProxy();
                }
            }
        }
        return sInstance;
    }

    private SafeInterfaceProxy() {
    }

    /**
     * Returns the result of the first listener that sets handled to true. Later listeners then
     * never run, and null entries are skipped. A listener exception ends the walk and yields null.
     */
    private Object notifyListeners(ValueHolder<Boolean> handled, Class cls, Object defaultImpl, Object impl, Method method, Object[] args) {
        try {
            ArrayList<InvocationListener> arrayList = new ArrayList<>();
            synchronized (this.lock) {
                arrayList.addAll(this.listeners);
            }
            for (InvocationListener invocationListener : arrayList) {
                if (invocationListener != null) {
                    Object invoke = invocationListener.invoke(handled, cls, defaultImpl, impl, method, args);
                    if (handled.get().booleanValue()) {
                        return invoke;
                    }
                }
            }
            return null;
        } catch (Throwable throwable) {
            Logger.exception(throwable, "SafeInterfaceProxy::notifyListener");
            return null;
        }
    }

    public <T> T newSafeInterface(Class cls, Object defaultImpl, Object impl, InvocationListener invocationListener) {
        try {
            // With neither implementation there is nothing to forward to, so no proxy is built.
            if (defaultImpl == null && impl == null) {
                Logger.error("SafeInterfaceProxy::newSafeInterface impl is null");
                return null;
            }
            // Proxy rejects a cls that is not an interface, and the catch then turns that into
            // null.
            Object newProxyInstance = Proxy.newProxyInstance(cls.getClassLoader(), new Class[]{cls}, new ProxyHandler(cls, defaultImpl, impl, invocationListener));
            if (newProxyInstance != null) {
                return (T) newProxyInstance;
            }
            Logger.error("SafeInterfaceProxy::newSafeInterface fail");
            return null;
        } catch (Throwable throwable) {
            Logger.exception(throwable, "SafeInterfaceProxy::newSafeInterface");
            return null;
        }
    }

    private class ProxyHandler implements InvocationHandler {
        private Class interfaceClass;
        private Object defaultImpl;
        private Object impl;
        private InvocationListener listener;

        private ProxyHandler(Class cls, Object defaultImpl, Object impl, InvocationListener invocationListener) {
            this.interfaceClass = cls;
            this.defaultImpl = defaultImpl;
            this.impl = impl;
            this.listener = invocationListener;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            Object result = SafeInterfaceProxy.this.invokeDeal(this.interfaceClass, this.defaultImpl, this.impl, this.listener, method, args);
            // For a primitive return type a null result is swapped for its zero value, because
            // returning null there would make the proxy throw a NullPointerException when
            // unboxing.
            return result != null ? result : defaultValue(method.getReturnType());
        }
    }

    private Object invokeDeal(Class cls, Object defaultImpl, Object impl, InvocationListener invocationListener, Method method, Object[] args) {
        try {
            // A fresh flag for each call keeps a claim from carrying over to the next call.
            ValueHolder<Boolean> handled = new ValueHolder<>(false);
            Object result = notifyListeners(handled, cls, defaultImpl, impl, method, args);
            if (handled.get().booleanValue()) {
                return result;
            }
            if (invocationListener != null) {
                Object invoke = invocationListener.invoke(handled, cls, defaultImpl, impl, method, args);
                if (handled.get().booleanValue()) {
                    return invoke;
                }
            }
            // prefer the given implementation, then fall back to the default one
            if (impl != null) {
                // method.invoke wraps exceptions from the target in InvocationTargetException,
                // which the catch below logs instead of rethrowing.
                return method.invoke(impl, args);
            }
            if (defaultImpl != null) {
                return method.invoke(defaultImpl, args);
            }
            Logger.error("SafeInterfaceProxy::invokeDeal defaultImpl is null");
            return null;
        } catch (Throwable throwable) {
            Logger.exception(throwable, "SafeInterfaceProxy::invokeDeal");
            return null;
        }
    }

    /**
     * For example, a failed int method yields 0 and a boolean one yields false. Reference types,
     * including boxed ones, stay null.
     */
    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == char.class) return '\0';
        if (type == byte.class) return (byte) 0;
        if (type == short.class) return (short) 0;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        return null;
    }
}
