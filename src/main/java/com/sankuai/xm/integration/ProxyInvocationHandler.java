/*
 * Forwards every call on a dynamic proxy to a settable target object; while no target is set it
 * logs a warning and returns null instead of calling anything.
 */
package com.sankuai.xm.integration;

import com.sankuai.xm.log.Logger2;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ProxyInvocationHandler<T> implements InvocationHandler {
    protected T target;

    public void setTarget(T target) {
        this.target = target;
    }

    public boolean isAvailable() {
        return target != null;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (!isAvailable()) {
            Logger2.warn(getTag(), "%s::%s proxy is not available.", getTag(), method.getName());
            return null;
        }
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // Unwrapping the reflection wrapper lets proxy callers see the exception the target
            // itself threw.
            throw e.getCause();
        }
    }

    protected final String getTag() {
        return getClass().getSimpleName();
    }
}
