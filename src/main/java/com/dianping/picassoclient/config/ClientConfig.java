package com.dianping.picassoclient.config;

/**
 * The client settings in force: aggregation count and interval (ms), downgrade, and the fetch of
 * newer settings.
 */
public interface ClientConfig {
    int getAggregateCount();

    int getAggregateInterval();

    boolean isDowngraded();

    void fetchRemoteConfig();
}
