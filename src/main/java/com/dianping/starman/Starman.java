/*
 * Holds the single shared instance of the download engine's collaborators: task dispatcher,
 * dispatch queue, logger, breakpoint manager, network manager and storage, all created together on
 * first use. setContext must be called before the first getInstance, since the constructor reads
 * the stored context and throws otherwise; it also initialises NetworkLogger with it.
 */
package com.dianping.starman;

import android.content.Context;

import com.dianping.networklog.NetworkLogger;
import com.dianping.starman.breakpoint.BreakpointManager;
import com.dianping.starman.dispatcher.DispatchQueue;
import com.dianping.starman.network.NetworkManager;
import com.dianping.starman.util.StorageManager;

public class Starman {

    private static volatile Starman instance; //单例模式
    public static Context appContext;

    private final StorageManager storage;  //本地存储
    private final TaskDispatcher dispatcher; //任务分发器
    private final DispatchQueue taskHandler; //任务队列
    private final DispatchLogger logger; //日志
    private final BreakpointManager breakpointManager;//断点信息管理
    private final NetworkManager networkManager;//网络管理类


    public static void setContext(Context application) {
        // Stores the application-level context, which lives as long as the process, rather than
        // the context passed in.
        appContext = application.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * Private so instances come only from getInstance; a missing context throws
     * NullPointerException before anything is created.
     */
    private Starman() {
        if (appContext == null) {
            throw new NullPointerException("context is null");
        }
        dispatcher = new TaskDispatcher();
        taskHandler = new DispatchQueue();
        logger = DispatchLogger.getInstance();
        breakpointManager = BreakpointManager.getInstance(getContext());
        networkManager = NetworkManager.getInstance();
        storage = StorageManager.getInstance(getContext());

        NetworkLogger.init(getContext());
    }

    /**
     * Double-checked locking: the volatile field lets later calls skip the lock, and the second
     * null check inside it stops two threads from both constructing.
     */
    public static Starman getInstance() {
        if (instance == null) {
            synchronized (Starman.class) {
                if (instance == null) {
                    instance = new Starman();
                }
            }
        }
        return instance;
    }


    public BreakpointManager getBreakpointManager() {
        return breakpointManager;
    }

    public TaskDispatcher getDispatcher() {
        return dispatcher;
    }

    public NetworkManager getNetworkManager() {
        return networkManager;
    }

    public DispatchQueue getTaskHandler() {
        return taskHandler;
    }

    public StorageManager getStorage() {
        return storage;
    }

    public DispatchLogger getLogger() {
        return logger;
    }
}
