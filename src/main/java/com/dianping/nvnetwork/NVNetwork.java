package com.dianping.nvnetwork;

/**
 * Process-wide network switches: debug mode and the forced channel (-1 default, 2 all over the
 * tunnel, 3 all over plain HTTP).
 */
public class NVNetwork {
    private static volatile boolean debug;
    private static volatile int sharkStatus = -1;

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
