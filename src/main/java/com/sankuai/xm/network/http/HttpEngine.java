package com.sankuai.xm.network.http;

/**
 * Opens HTTP calls; the host may name its own engine in the manifest meta-data
 * xm_sdk_integration_http_engine, else the system one is used.
 */
public interface HttpEngine {
    HttpCall newCall(String url);
}
