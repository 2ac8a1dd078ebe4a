package com.sankuai.xm.network.httpurlconnection;

import com.sankuai.xm.network.net.NetworkClient;

/**
 * An interceptor the host adds to the scheduler's shark client.
 */
public interface RequestInterceptor extends NetworkClient.Interceptor2 {
}
