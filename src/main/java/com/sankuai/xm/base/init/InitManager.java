/*
 * Collects named init modules in a singleton and runs them. init snapshots the registered list and
 * marks fresh modules as in progress. It then runs each sync init on the calling thread, marks the
 * manager done, notifies every module in the snapshot, reports timings and posts one task that
 * runs the async inits. Modules registered during a pass are handled by a follow-up init call.
 * Manager and module states use 0 for not started, 1 for in progress and 2 for done.
 */
package com.sankuai.xm.base.init;

import com.sankuai.xm.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class InitManager {
    private volatile InitCallbacks callbacks;
    /**
     * Guarded by this; names are unique, since register rejects entries with an equal name.
     */
    private List<InitEntry> modules = new ArrayList<>();

    // 0：未初始化，1：初始化中，2：初始化完成
    private volatile short initState = 0;

    private InitManager() {
        initState = 0;
        callbacks = new InitCallbacks.DefaultCallbacks();
    }

    public static InitManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        static InitManager INSTANCE = new InitManager();
    }

    /**
     * A module whose name is already registered is ignored, so the first registration wins.
     */
    public void register(InitModule<?> module) {
        if (module != null) {
            InitEntry entry = new InitEntry();
            entry.name = module.getName();
            entry.module = module;

            synchronized (this) {
                if (!modules.contains(entry)) {
                    modules.add(entry);
                }
            }
        }
    }

    /**
     * 执行已注册模块的同步初始化，并调度异步初始化
     */
    public void init(InitModule<?> module) {
        // Fast path outside the lock: after the first pass, a call proceeds only when it names a
        // module whose syncState is 0, meaning it has not started or it failed. init(null) then
        // returns.
        if (initState != 0 && (module == null || module.syncState != 0)) {
            System.out.println("InitManager has inited or do init2" + ", " + (module == null ? "" : module.getName()));
            return;
        }

        List<InitEntry> initEntries;
        synchronized (this) {
            // Rechecked under the lock, so of concurrent calls without a pending module, only one
            // starts the pass.
            if (initState != 0 && (module == null || module.syncState != 0)) {
                System.out.println("InitManager has init or do init1" + ", " +  (module == null ? "" : module.getName()));
                return;
            }
            initState = 1;
            //拷贝modules数据
            initEntries = new ArrayList<>(modules);
            markInitializing(initEntries);
        }

        runSyncInits(initEntries);
        runAsyncInits(initEntries);
        // Example: a snapshot of 3 with 5 now registered passes modules.get(3), whose syncState is
        // 0. A new pass then covers all 5 and skips the 3 already at state 2.
        if (hasPendingModules(initEntries)) {
            Logger.info("InitManager other init module" + ", head = " +  (module == null ? "" : module.getName()));
            init(modules.get(initEntries.size()).module);
        }
    }

    /**
     * 运行同步的初始化方法
     */
    private void runSyncInits(List<InitEntry> initEntries) {
        long startTime = System.currentTimeMillis();
        for (InitEntry entry : initEntries) {
            // Modules finished in an earlier pass are not rerun when a follow-up pass covers them
            // again.
            if (entry.module.syncState == 2) {
                Logger.warn("InitManager sync init started" + ", " + entry.module.getName());
                continue;
            }

            try {
                entry.startTime = System.currentTimeMillis();
                entry.module.runSyncInit();
                entry.module.syncState = 2;
                entry.endTime = System.currentTimeMillis();
            } catch (Throwable e) {
                Logger.error("InitManager sync init error" + ", ex = " + e.toString() + "," + entry.module.getName());
                // Reset to 0 so a later init(module) gets past the guard and retries this module.
                entry.module.syncState = 0;
            }
        }

        // Set to 2 even if some sync inits failed, and every entry in the snapshot is notified,
        // failed ones included.
        initState = 2;

        //base 同步初始化完成之后通知到所有模块
        for (InitEntry entry : initEntries) {
            try {
                entry.module.notifyInitComplete();
            } catch (Throwable e) {
                Logger.error("InitManager notify init complete error" + ", ex = " + e.toString() + "," + entry.module.getName());
            }
        }

        // Network delay is passed as 0.
        reportTimes(System.currentTimeMillis() - startTime, 0, initEntries);
    }

    private synchronized void markInitializing(List<InitEntry> initEntries) {
        for (InitEntry entry : initEntries) {
            // Only modules at 0 move to 1; those in progress or done keep their state.
            if (entry.module.syncState != 0) {
                Logger.warn("InitManager updateInitState started" + ", " + entry.module.getName());
                continue;
            }
            entry.module.syncState = 1;
        }
    }

    private synchronized boolean hasPendingModules(List<InitEntry> initEntries) {
        return initEntries.size() < modules.size();
    }

    /**
     * 上报统计
     */
    private void reportTimes(long time, long netDelay, List<InitEntry> initEntries) {
        if (initEntries != null) {
            Map<String, Object> times = new HashMap<>();
            times.put("time", time);
            for (InitEntry entry : initEntries) {
                // Each duration is keyed by module name; a module whose sync init never completed
                // reports 0.
                times.put(entry.name, entry.getDuration());
            }
            callbacks.reporter.report(times);
        }
    }

    private void logInitOrder(List<InitEntry> initEntries) {
        StringBuilder builder = new StringBuilder("InitManager init order:");
        for (InitEntry entry : initEntries) {
            builder.append(entry.name).append("-");
        }
        Logger.info(builder.toString());
    }

    /**
     * 运行异步的初始化方法
     */
    private void runAsyncInits(final List<InitEntry> initEntries) {
        Runnable asyncTask = new Runnable() {
            @Override
            public void run() {
                for (InitEntry entry : initEntries) {
                    // Failures reset to 0 so the next pass's task retries them. One module's
                    // exception does not stop the remaining modules.
                    if (entry.module.asyncState == 0) {
                        try {
                            entry.module.runAsyncInit();
                            entry.module.asyncState = 2;
                        } catch (Throwable e) {
                            Logger.error("InitManager async init error, ex = " + e.toString());
                            entry.module.asyncState = 0;
                        }
                    }
                }
                // Logged after the async loop, listing the snapshot in registration order.
                logInitOrder(initEntries);
            }
        };
        callbacks.taskRunner.post(asyncTask);
    }

    /**
     * Equality and hashing use only the name, which is how register drops duplicates.
     */
    private class InitEntry {
        InitModule<?> module;
        String name;
        long startTime;
        long endTime;

        @Override
        public boolean equals(Object obj) {
            boolean result;
            if (this == obj) {
                result = true;
            } else if (!(obj instanceof InitEntry)) {
                result = false;
            } else {
                InitEntry other = (InitEntry) obj;
                result = name.equals(other.name);
            }
            return result;
        }

        @Override
        public int hashCode() {
            return Objects.hash(name);
        }

        long getDuration() {
            // Example: start 100 and end 130 give 30. A start of 0, or an end not after the start,
            // gives 0.
            return endTime > startTime && startTime > 0 ? endTime - startTime : 0;
        }
    }
}
