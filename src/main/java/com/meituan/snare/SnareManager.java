/*
 * Keeps a static list of legacy configs and, on the first register call, sets up CrashMonitor with
 * the first config's application context and adds one callback. On each crash, the callback asks
 * every config's strategy and sends the accepted ones a CrashInfo.
 */
package com.meituan.snare;

import android.content.Context;

import java.util.ArrayList;

@Deprecated
public class SnareManager {

    private static ArrayList<SnareConfig> configs = new ArrayList<>();
    private static final Object lock = new Object();
    private static Context appContext;
    private static boolean initialized = false;

    /**
     * Adding to the list and reading it in the callback both lock on the same object, so a config
     * cannot be added while a crash is being fanned out.
     */
    public static void register(SnareConfig config) {
        synchronized (lock) {
            configs.add(config);
            if (appContext == null) {
                // Only the first registered config supplies the context handed to
                // CrashMonitor.init.
                appContext = config.getContext().getApplicationContext();
            }
        }
        installCallback();
    }

    private static void installCallback() {
        if (!initialized) {
            CrashMonitor.getInstance().init(appContext);
            CrashMonitor.getInstance().addCallback(new MonitorCallback() {
                @Override
                public void onCrash(String crashType, boolean fileCreate, boolean java) {
                    synchronized (lock) {
                        ExtraData data;
                        CrashInfo info;
                        for (SnareConfig config : configs) {
                            Strategy strategy = config.getStrategy();
                            // Type 1 marks a Java crash and 2 anything else. The crash text is
                            // wrapped in a new Throwable as its message, and a null strategy means
                            // the config is always handled.
                            if (strategy == null || strategy.shouldHandle(java ? 1 : 2, Thread.currentThread(), new Throwable(crashType), config)) {
                                data = null;
                                if (config.getProvider() != null) {
                                    data = config.getProvider().provide(config);
                                }
                                info = new CrashInfo(java ? 1 : 2, crashType, Session.getInstance().getUuid(), data, config.threadInfo.get());
                                config.getReporter().report(info);
                            }
                        }
                    }
                }
            });
            initialized = true;
        }
    }


}
