package com.sankuai.xm.network.analyse;

import com.sankuai.xm.base.lifecycle.LifecycleManager;
import com.sankuai.xm.base.util.net.NetworkMonitor;
import com.sankuai.xm.threadpool.scheduler.IoTaskScheduler;

/**
 * Checks on a pool thread whether the device has a working network and tells the listener:
 * 0 connected, -1 not connected.
 */
public class ConnectionChecker {
    private final StateListener listener;

    public interface StateListener {
        void onStateChanged(int state);
    }

    public ConnectionChecker(StateListener listener) {
        this.listener = listener;
    }

    public void start() {
        IoTaskScheduler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = NetworkMonitor.isNetworkAvailable(LifecycleManager.getInstance().getContext());
                if (listener != null) {
                    listener.onStateChanged(ok ? 0 : -1);
                }
            }
        });
    }
}
