/*
 * Holds the settings a network client is built with; the Builder fills a single instance through
 * chained setters, and build() hands back that same instance, so setter calls made on the builder
 * after build() still change it.
 */
package com.sankuai.xm.network.net.config;

/**
 * Settings of a network client; 0 timeouts keep the client's defaults.
 */
public class NetworkConfig {
    public long connectTimeout;
    public long readTimeout;
    public int timeout;
    public boolean logEnabled;
    public int sharkMode;
    public boolean mock;

    public static class Builder {
        private final NetworkConfig config = new NetworkConfig();

        public Builder setSharkMode(int sharkMode) {
            config.sharkMode = sharkMode;
            return this;
        }

        public Builder setMock(boolean mock) {
            config.mock = mock;
            return this;
        }

        public NetworkConfig build() {
            return config;
        }
    }
}
