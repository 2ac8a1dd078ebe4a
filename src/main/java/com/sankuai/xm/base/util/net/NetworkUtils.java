/*
 * Answers network questions for the SDK and passes connectivity broadcasts on to listeners. Type,
 * availability and Wi-Fi checks go through NetworkMonitor. IP and MAC lookups walk the Java
 * NetworkInterface list and return "" on any exception. The listener list and the single receiver
 * are static and guarded by the class lock. The receiver is registered by the first addListener
 * call that finds a context. Each broadcast reads the network type once and gives that value to
 * every listener.
 */
package com.sankuai.xm.base.util.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.sankuai.xm.base.lifecycle.LifecycleManager;
import com.sankuai.xm.extend.ExtendProvider;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Device network facts for ExtendImpl; listeners hear connectivity changes (with the new type).
 */
public class NetworkUtils {
    private static final List<ExtendProvider.NetworkListener> listeners = new ArrayList<>();
    /**
     * Created at most once; it stays null while no context is available, so a later addListener
     * call can still register it.
     */
    private static BroadcastReceiver receiver;

    public static int getNetworkType() {
        return NetworkMonitor.getNetworkType();
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkMonitor.isNetworkAvailable(context);
    }

    public static int getNetworkState(Context context) {
        ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null) {
            return 0;
        }
        // 2 for connected, 1 for still connecting, 0 otherwise, using the given context instead of
        // the LifecycleManager one.
        return info.isConnected() ? 2 : (info.isConnectedOrConnecting() ? 1 : 0);
    }

    public static boolean isWifi() {
        return getNetworkType() == 1;
    }

    public static boolean isProxyEnabled() {
        return !TextUtils.isEmpty(System.getProperty("http.proxyHost"));
    }

    public static String getLocalIp(Context context, boolean ipv6) {
        try {
            // Returns the first address of the wanted family on the first interface that is up and
            // not loopback, in enumeration order, and "" when none matches.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (ipv6 ? address instanceof Inet6Address : address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public static String getMacAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                // Only 6-byte addresses qualify. Example: bytes 0x02 0x00 0x5e 0x10 0xab 0xcd give
                // "02:00:5e:10:ab:cd"; %02x prints a negative Byte as two unsigned hex digits.
                if (mac != null && mac.length == 6 && !nif.isLoopback()) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
                    }
                    return sb.toString();
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public static synchronized void addListener(ExtendProvider.NetworkListener listener) {
        // Null and already-added listeners are ignored, so each listener is called once per
        // broadcast.
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        Context context = LifecycleManager.getInstance().getContext();
        if (receiver == null && context != null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    List<ExtendProvider.NetworkListener> copy;
                    synchronized (NetworkUtils.class) {
                        // The copy is taken under the lock, so addListener can run while the loop
                        // calls listeners outside the lock.
                        copy = new ArrayList<>(listeners);
                    }
                    int type = getNetworkType();
                    for (ExtendProvider.NetworkListener l : copy) {
                        l.onNetworkChanged(type);
                    }
                }
            };
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }
}
