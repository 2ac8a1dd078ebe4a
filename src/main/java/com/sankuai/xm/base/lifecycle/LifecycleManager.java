/*
 * Keeps one application context for the SDK and a weak map from contexts to Lifecycle lists.
 * register binds a Lifecycle and calls its onCreate at once. ActivityLifecycleMonitor later calls
 * dispatch with codes 1 to 5, and dispatch calls the matching method on each bound Lifecycle; code
 * 5 also removes the binding. Activity events arrive only if init received a context backed by an
 * Application.
 */
package com.sankuai.xm.base.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Holds the application context of the SDK and binds Lifecycle objects to an Activity context, so
 * they hear that Activity's events (onDestroy removes them).
 */
public class LifecycleManager {
    private volatile Context context;
    /**
     * A weak map, so a context no longer referenced elsewhere drops out with its bindings; all
     * access synchronizes on the map itself.
     */
    private final Map<Context, List<Lifecycle>> bindings = new WeakHashMap<>();

    private LifecycleManager() {
    }

    public static LifecycleManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        static final LifecycleManager INSTANCE = new LifecycleManager();
    }

    public void init(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A repeat init with the same application returns here, so the monitor is registered only
        // once for it.
        if (app == this.context) {
            return;
        }
        this.context = app;
        if (this.context instanceof Application) {
            ((Application) this.context).registerActivityLifecycleCallbacks(ActivityLifecycleMonitor.getInstance());
        }
    }

    public Context getContext() {
        return context;
    }

    public static void register(Context context, Lifecycle lifecycle) {
        if (context == null || lifecycle == null) {
            return;
        }
        LifecycleManager manager = getInstance();
        synchronized (manager.bindings) {
            List<Lifecycle> list = manager.bindings.get(context);
            if (list == null) {
                list = new ArrayList<>();
                manager.bindings.put(context, list);
            }
            list.add(lifecycle);
        }
        // onCreate runs outside the lock on the caller's thread; registering the same lifecycle
        // twice adds it twice.
        lifecycle.onCreate(context);
    }

    private List<Lifecycle> find(Context context, boolean remove) {
        synchronized (bindings) {
            List<Lifecycle> list = remove ? bindings.remove(context) : bindings.get(context);
            // Returns a copy, so dispatch calls Lifecycle methods without holding the lock, and
            // bindings added meanwhile are not seen in that pass.
            return list == null ? new ArrayList<Lifecycle>() : new ArrayList<>(list);
        }
    }

    /**
     * Any code other than 1 to 4 falls to onDestroy in the switch, but only code 5 removes the
     * binding.
     */
    void dispatch(Activity activity, int event) {
        for (Lifecycle lifecycle : find(activity, event == 5)) {
            switch (event) {
                case 1:
                    lifecycle.onStart(activity);
                    break;
                case 2:
                    lifecycle.onResume(activity);
                    break;
                case 3:
                    lifecycle.onPause(activity);
                    break;
                case 4:
                    lifecycle.onStop(activity);
                    break;
                default:
                    lifecycle.onDestroy(activity);
                    break;
            }
        }
    }
}
