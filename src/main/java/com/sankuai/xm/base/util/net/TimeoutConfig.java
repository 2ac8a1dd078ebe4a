/*
 * Holds fixed connect and read timeouts of 15000 ms each, readable through getters only.
 */
package com.sankuai.xm.base.util.net;

/**
 * Default HTTP timeouts in milliseconds.
 */
public class TimeoutConfig {
    private int connectTimeout = 15000;
    private int readTimeout = 15000;

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }
}
