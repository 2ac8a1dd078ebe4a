package com.dianping.dataservice.mapi;

/**
 * How an API answer may be served from a cache.
 */
public enum CacheType {
    DISABLED, NORMAL, HOURLY, DAILY, CRITICAL, SERVICE
}
