package com.dianping.nvnetwork;

/**
 * Global state of the shark network library: s() tells whether it has been initialized
 * ({@link NVNetwork#init}).
 */
public class e {
    public static boolean s() {
        return NVNetwork.isInitialized();
    }
}
