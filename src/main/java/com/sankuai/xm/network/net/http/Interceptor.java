/*
 * One step of an InterceptorChain: it returns the response for the request held by the chain it is
 * given.
 */
package com.sankuai.xm.network.net.http;

import com.sankuai.xm.network.net.NetworkResponse;

public interface Interceptor {
    NetworkResponse intercept(InterceptorChain chain) throws Exception;
}
