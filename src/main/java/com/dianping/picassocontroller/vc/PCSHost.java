/*
 * Base of the controller hosts. Each host gets an id from a counter shared by all hosts, and it
 * makes one instance per bridge module class the first time that class is asked for. Modules live
 * until destroyModules destroys them and empties the map. The methods that touch the map share the
 * host's lock, and postOnUIThread runs UI work on the main thread.
 */
package com.dianping.picassocontroller.vc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dianping.picassocontroller.module.PicassoModule;
import com.dianping.picassocontroller.monitor.MetricListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A host a page script's bridge calls reach: it has an id, a context, the per-host instances of
 * bridge modules and a handler of the UI thread.
 */
public abstract class PCSHost implements UiHostContext {
    /**
     * Counts the hosts made in the process: the first host gets pcs-1, the second pcs-2.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();

    protected final String hostId = "pcs-" + SEQ.incrementAndGet();
    protected Context mContext;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final Map<Class, Object> modules = new HashMap<>();
    private MetricListener performanceListener;

    protected PCSHost(Context context) {
        mContext = context;
    }

    @Override
    public String getHostId() {
        return hostId;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    /**
     * The module instance of this host, made (and given this host) on first use.
     */
    @Override
    public synchronized Object moduleInstanceForClass(Class service) {
        Object module = modules.get(service);
        if (module == null) {
            try {
                // The module class needs an accessible no-argument constructor; any failure is
                // rethrown unchecked and names the class.
                module = service.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot make module " + service.getName(), e);
            }
            // The module is stored before init runs, so a lookup made from inside init gets this
            // same instance instead of making a second one.
            modules.put(service, module);
            if (module instanceof PicassoModule) {
                ((PicassoModule) module).host = this;
                ((PicassoModule) module).init();
            }
        }
        return module;
    }

    protected synchronized void destroyModules() {
        for (Object module : modules.values()) {
            if (module instanceof PicassoModule) {
                ((PicassoModule) module).destroy();
            }
        }
        modules.clear();
    }

    @Override
    public void postOnUIThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this method returns; on any other
        // thread it is queued on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            uiHandler.post(runnable);
        }
    }

    public Handler getUiHandler() {
        return uiHandler;
    }

    public MetricListener getPerformanceListener() {
        return performanceListener;
    }

    public void setPerformanceListener(MetricListener performanceListener) {
        this.performanceListener = performanceListener;
    }
}
