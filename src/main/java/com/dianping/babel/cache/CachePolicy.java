package com.dianping.babel.cache;

/**
 * How long a cached answer may be served: NORMAL 5 minutes, HOURLY and SERVICE one hour, DAILY
 * until the next local midnight, CRITICAL at any age (only when the network fails), DISABLED
 * never.
 */
public enum CachePolicy {
    DISABLED, NORMAL, HOURLY, DAILY, CRITICAL, SERVICE
}
