package com.sankuai.meituan.android.knb.base;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The registered routers, asked in the order they were added; the default page takes the rest.
 */
public class RouterIntentObserverManager {

    private static final RouterIntentObserverManager sInstance = new RouterIntentObserverManager();

    private final Map<String, Route> mRoutes = new LinkedHashMap<>();
    private Class<?> mDefaultClass;

    public static RouterIntentObserverManager self() {
        return sInstance;
    }

    public synchronized void setDefaultClass(Class<?> cls) {
        mDefaultClass = cls;
    }

    public synchronized Class<?> getDefaultClass() {
        return mDefaultClass;
    }

    /**
     * False when the id, observer or page is missing or the id is taken.
     */
    public synchronized boolean addObserver(String identify, IRouterObserver observer, Class<?> cls) {
        if (TextUtils.isEmpty(identify) || observer == null || cls == null || mRoutes.containsKey(identify)) {
            return false;
        }
        mRoutes.put(identify, new Route(observer, cls));
        return true;
    }

    /**
     * The page the intent opens in: the first router that takes it, else the default (null if
     * none).
     */
    public synchronized Class<?> publish(Context context, Intent intent) {
        for (Route route : mRoutes.values()) {
            if (route.observer.onRoute(context, intent)) {
                return route.cls;
            }
        }
        return mDefaultClass;
    }

    private static final class Route {
        final IRouterObserver observer;
        final Class<?> cls;

        Route(IRouterObserver observer, Class<?> cls) {
            this.observer = observer;
            this.cls = cls;
        }
    }
}
