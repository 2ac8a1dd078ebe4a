package com.sankuai.xm.network;

import com.sankuai.xm.log.Logger2;

/**
 * Log of the network clients (tag "network_client").
 */
public class NetworkLogger {
    public static void log(String msg) {
        Logger2.info("network_client", msg);
    }
}
