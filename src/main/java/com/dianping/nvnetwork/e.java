package com.dianping.nvnetwork;

/**
 * Global state of the shark network library: s() tells whether it has been initialized. Nothing
 * in this build initializes shark, so the IM HTTP scheduler keeps to HttpURLConnection.
 */
public class e {
    private static volatile boolean initialized;

    public static boolean s() {
        return initialized;
    }
}
