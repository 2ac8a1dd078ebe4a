package com.dianping.nvnetwork;

import android.content.Context;

/**
 * Process-wide network switches: debug mode, the forced channel (-1 default, 2 all over the
 * tunnel, 3 all over plain HTTP) and whether the long-connection tunnel may be used. Requests go
 * over HTTP here whatever the tunnel switch says.
 */
public class NVNetwork {
    private static volatile boolean debug;
    private static volatile int sharkStatus = -1;
    private static volatile boolean initialized;

    /**
     * Gives the id of this installation sent with tunnel requests.
     */
    public interface IdProvider {
        String getId();
    }

    /**
     * Sets the network up once for the app id and name; later calls change nothing.
     */
    public static synchronized void init(Context context, int appId, int source, String appName, boolean debugMode, IdProvider provider) {
        if (initialized) {
            return;
        }
        debug = debug || debugMode;
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Switches the tunnel, which this build does not have.
     */
    public static void setEnabled(boolean on) {
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        NVNetwork.debug = debug;
    }

    public static int getSharkStatus() {
        return sharkStatus;
    }

    public static void setSharkStatus(int status) {
        sharkStatus = status;
    }
}
