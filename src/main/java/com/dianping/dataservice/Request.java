/*
 * The common base of requests: anything addressed by a URL.
 */
package com.dianping.dataservice;

public interface Request {
    String url();
}
