package com.sankuai.xm.network.net;

/**
 * The request a network client runs; the method code (0 GET, 1 POST, 2 PUT, 3 DELETE) is kept in
 * the status code field that HttpConnectionInterceptor reads.
 */
public class NetRequest extends NetResponse {
    public void setMethod(int method) {
        setStatusCode(method);
    }
}
