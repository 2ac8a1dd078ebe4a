package com.dianping.nvnetwork;

/**
 * Global state of the shark network library: isInitialized() tells whether it has been initialized
 * ({@link NVNetwork#init}).
 */
public class NVGlobal {
    public static boolean isInitialized() {
        return NVNetwork.isInitialized();
    }
}
