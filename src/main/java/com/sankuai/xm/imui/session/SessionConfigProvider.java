package com.sankuai.xm.imui.session;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.sankuai.xm.base.callback.EventCallback;
import com.sankuai.xm.imui.common.util.ErrorReporter;
import com.sankuai.xm.imui.common.widget.BaseWidget;
import com.sankuai.xm.imui.session.entity.SessionParams;
import com.sankuai.xm.imui.session.view.adapter.ICommonStatusAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The open session screen's settings and event bus, found from any context of its activity:
 * its SessionParams, its widgets (the params' custom widget classes), the status adapter of its
 * message views, the multi-select mode, and events posted by views and widgets to the callbacks
 * registered for the event's class.
 */
public class SessionConfigProvider {
    private static final Map<Context, SessionConfigProvider> PROVIDERS = new WeakHashMap<>();

    private final SessionParams sessionParams;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Class<?>, List<Subscriber>> subscribers = new HashMap<>();
    private ICommonStatusAdapter statusAdapter;
    private List<BaseWidget> widgets;
    private volatile boolean multiSelectMode;

    public SessionConfigProvider(SessionParams params) {
        sessionParams = params != null ? params : new SessionParams();
    }

    /**
     * Makes this the provider of the context (the session's activity) until detach.
     */
    public void attach(Context context) {
        synchronized (PROVIDERS) {
            PROVIDERS.put(context, this);
        }
    }

    public void detach(Context context) {
        synchronized (PROVIDERS) {
            if (PROVIDERS.get(context) == this) {
                PROVIDERS.remove(context);
            }
        }
        synchronized (subscribers) {
            subscribers.clear();
        }
    }

    /**
     * The provider of the context or of a context it wraps; null outside a session screen.
     */
    public static SessionConfigProvider from(Context context) {
        synchronized (PROVIDERS) {
            while (context != null) {
                SessionConfigProvider provider = PROVIDERS.get(context);
                if (provider != null) {
                    return provider;
                }
                context = context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : null;
            }
        }
        return null;
    }

    /**
     * Like from, but outside a session screen a provider with the default settings.
     */
    public static SessionConfigProvider obtain(Context context) {
        SessionConfigProvider provider = from(context);
        return provider != null ? provider : new SessionConfigProvider(null);
    }

    public static ICommonStatusAdapter getStatusAdapter(View view) {
        SessionConfigProvider provider = from(view.getContext());
        return provider != null ? provider.statusAdapter : null;
    }

    public void setStatusAdapter(ICommonStatusAdapter adapter) {
        statusAdapter = adapter;
    }

    public SessionParams getSessionParams() {
        return sessionParams;
    }

    /**
     * New instances of the params' custom widget classes (a class that can't be made is
     * skipped), made once.
     */
    public synchronized List<BaseWidget> getWidgets() {
        if (widgets == null) {
            widgets = new ArrayList<>();
            String[] names = sessionParams.getCustomWidgets();
            if (names != null) {
                for (String name : names) {
                    try {
                        widgets.add((BaseWidget) Class.forName(name).newInstance());
                    } catch (Exception e) {
                        ErrorReporter.report(e, "SessionConfigProvider::getWidgets " + name);
                    }
                }
            }
        }
        return widgets;
    }

    public boolean isInMultiSelectMode() {
        return multiSelectMode;
    }

    public void setMultiSelectMode(boolean multiSelectMode) {
        this.multiSelectMode = multiSelectMode;
    }

    /**
     * Registers callback for events of clazz; with mainThread it is called on the main thread,
     * else on the posting thread.
     */
    public <T> void register(Class<T> clazz, EventCallback<T> callback, boolean mainThread) {
        synchronized (subscribers) {
            List<Subscriber> list = subscribers.get(clazz);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                subscribers.put(clazz, list);
            }
            list.add(new Subscriber(callback, mainThread));
        }
    }

    @SuppressWarnings("unchecked")
    public void postEvent(final Object event) {
        List<Subscriber> list;
        synchronized (subscribers) {
            list = subscribers.get(event.getClass());
        }
        if (list == null) {
            return;
        }
        for (final Subscriber subscriber : list) {
            if (subscriber.mainThread && Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        subscriber.callback.onEvent(event);
                    }
                });
            } else {
                subscriber.callback.onEvent(event);
            }
        }
    }

    private static class Subscriber {
        final EventCallback callback;
        final boolean mainThread;

        Subscriber(EventCallback callback, boolean mainThread) {
            this.callback = callback;
            this.mainThread = mainThread;
        }
    }
}
