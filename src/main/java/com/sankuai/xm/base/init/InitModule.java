/*
 * Base class for modules run by InitManager. init or register stores the payload and registers the
 * module. The manager then calls runSyncInit, notifyInitComplete and runAsyncInit, and each
 * forwards that payload to the matching subclass hook. The package-private state fields are
 * written only by the manager.
 */
package com.sankuai.xm.base.init;

/**
 * 所有模块初始化必须继承自该类
 */
public abstract class InitModule<T> implements Nameable {
    private volatile T data;
    // 0：未初始化，1：初始化中，2：初始化完成
    volatile short syncState = 0;
    volatile short asyncState = 0;

    /**
     * 同步的初始化操作
     */
    protected abstract void onSyncInit(T data);

    /**
     * 异步的初始化操作，无顺序依赖，耗时长的可在此实现
     */
    protected abstract void onAsyncInit(T data);

    /**
     * 所有模块已初始化完成通知
     */
    protected void onInitComplete(T data) {}

    public final void runSyncInit() {
        onSyncInit(data);
    }

    public final void runAsyncInit() {
        onAsyncInit(data);
    }

    public final void notifyInitComplete() {
        onInitComplete(data);
    }

    protected final void register(T data) {
        this.data = data;
        InitManager.getInstance().register(this);
    }

    public final boolean isSynced() {
        return syncState == 2;
    }

    public void init(T data) {
        register(data);
    }
}
