/*
 * Wraps a view, such as an Activity or Fragment, in a dynamic proxy so presenter code can call it
 * without lifecycle checks. attachView builds the proxy over the interfaces of the view's whole
 * class hierarchy and keeps the real view only through a weak reference. Each proxied call reaches
 * the view only while the presenter is attached, not yet detached, and the view is still
 * reachable; otherwise it is dropped with a default return value. runIfAlive applies the same test
 * before running work, and moves that work to the main thread when called from another thread.
 */
package com.meituan.passport.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;

public abstract class BasePresenter<VIEW> implements Presenter<VIEW> {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the proxy, never the real view, so handing it out keeps no strong reference to the
     * view.
     */
    private VIEW view;
    private ViewProxyHandler proxyHandler;
    private Activity activity;
    private boolean destroyed = false;
    private boolean attached = false;

    /**
     * attachView runs from the superclass constructor, before subclass field initializers, so an
     * override of needsActivity must not rely on subclass fields.
     */
    public BasePresenter(VIEW view) {
        attachView(view);
    }

    protected boolean needsActivity() {
        return false;
    }

    private Activity findActivity(VIEW view) {
        if (view == null) {
            return null;
        }
        if (view instanceof Activity) {
            return (Activity) view;
        }
        if (view instanceof Fragment) {
            return ((Fragment) view).getActivity();
        }
        if (view instanceof android.app.Fragment) {
            return ((android.app.Fragment) view).getActivity();
        }
        return null;
    }

    protected void runSafely(Runnable runnable) {
        runIfAlive(runnable, true);
    }

    /**
     * The liveness check runs once, on the calling thread; a runnable posted to the main thread is
     * not checked again when it runs. With checkAlive false the work runs even after detachView.
     */
    protected void runIfAlive(Runnable runnable, boolean checkAlive) {
        if (checkAlive && !isViewAvailable()) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    @CallSuper
    public void attachView(@NonNull VIEW view) {
        attached = true;
        if (needsActivity()) {
            activity = findActivity(view);
        }
        proxyHandler = new ViewProxyHandler(view);
        // 通过代理调用view,view失效后调用会被忽略
        this.view = (VIEW) Proxy.newProxyInstance(getClass().getClassLoader(), collectInterfaces(view.getClass()), proxyHandler);
    }

    /**
     * getInterfaces lists only directly declared interfaces, so the hierarchy is walked.
     * Duplicates are removed because Proxy.newProxyInstance rejects a repeated interface: A
     * implements V and B extends A implements V gives [V, V], reduced to {V}.
     */
    private Class<?>[] collectInterfaces(Class<?> clazz) {
        Class[] array = collectAllInterfaces(clazz);
        HashSet<Class> set = new HashSet<>(Arrays.asList(array));
        return set.toArray(new Class[0]);
    }

    private Class<?>[] collectAllInterfaces(Class<?> clazz) {
        Class[] inf = clazz.getInterfaces();
        if (clazz.getSuperclass() != null) {
            Class[] supInf = collectAllInterfaces(clazz.getSuperclass());
            if (supInf != null) {
                inf = com.meituan.passport.utils.ArrayUtils.concat(inf, supInf);
            }
        }
        return inf;
    }

    /**
     * destroyed is never cleared, so after detachView this stays false even if attachView is
     * called again.
     */
    public boolean isViewAvailable() {
        return attached && !destroyed && proxyHandler != null && proxyHandler.isViewAlive();
    }

    public VIEW getView() {
        System.out.println(view);
        return view;
    }

    @CallSuper
    @Override
    public void detachView() {
        destroyed = true;
        if (!needsActivity()) {
            activity = null;
        }
    }

    private class ViewProxyHandler implements InvocationHandler {
        final WeakReference<VIEW> viewRef;

        private boolean isViewAlive() {
            return viewRef != null && viewRef.get() != null;
        }

        public ViewProxyHandler(VIEW view) {
            viewRef = new WeakReference<>(view);
        }

        /**
         * Dropped calls return null, or the default value for a view method with a primitive
         * return type.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Object methods such as toString and hashCode also pass through here, so once the
            // view is gone they yield null and 0.
            if (isViewAvailable()) {
                VIEW view = viewRef.get();
                if (view != null) {
                    try {
                        return method.invoke(view, args);
                    } catch (InvocationTargetException e) {
                        // Unwraps the reflection wrapper so proxy callers see the exception the
                        // view itself threw.
                        throw e.getCause();
                    }
                }
            }
            System.out.println("ignore method call:" + method.getName());
            return defaultValue(method.getReturnType());
        }

        private Object defaultValue(Class<?> type) {
            // A null result for a primitive return type makes the proxy throw
            // NullPointerException, so primitives get boxed zeros.
            if (!type.isPrimitive() || type == void.class) {
                return null;
            }
            if (type == boolean.class) {
                return false;
            }
            if (type == char.class) {
                return '\0';
            }
            if (type == byte.class) {
                return (byte) 0;
            }
            if (type == short.class) {
                return (short) 0;
            }
            if (type == int.class) {
                return 0;
            }
            if (type == long.class) {
                return 0L;
            }
            if (type == float.class) {
                return 0f;
            }
            return 0d;
        }
    }

}
