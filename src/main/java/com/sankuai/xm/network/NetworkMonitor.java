/*
 * Keeps a process-wide list of listeners and, once an application context is available, registers
 * one connectivity broadcast receiver that passes the active NetworkInfo to each of them.
 * Registration happens lazily inside addListener, and the list is guarded by the instance's lock.
 */
package com.sankuai.xm.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sankuai.xm.base.lifecycle.LifecycleManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners of connectivity changes (the new active network, null when there is none).
 */
public class NetworkMonitor {
    private final List<OnNetworkChangeListener> listeners = new ArrayList<>();
    private BroadcastReceiver receiver;

    public interface OnNetworkChangeListener {
        void onNetworkChanged(NetworkInfo info);
    }

    /**
     * The holder class creates the single instance on the first call, made thread-safe by class
     * initialisation.
     */
    public static NetworkMonitor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        static final NetworkMonitor INSTANCE = new NetworkMonitor();
    }

    public synchronized void addListener(OnNetworkChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        // With no context yet, registration is tried again on the next addListener; once
        // registered, the receiver is kept for the life of the instance.
        Context context = LifecycleManager.getInstance().getContext();
        if (receiver == null && context != null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                    // Listeners are copied under the lock and called outside it, so a listener may
                    // add or remove listeners during the call without breaking the loop.
                    List<OnNetworkChangeListener> copy;
                    synchronized (NetworkMonitor.this) {
                        copy = new ArrayList<>(listeners);
                    }
                    for (OnNetworkChangeListener l : copy) {
                        l.onNetworkChanged(info);
                    }
                }
            };
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public synchronized void removeListener(OnNetworkChangeListener listener) {
        listeners.remove(listener);
    }
}
