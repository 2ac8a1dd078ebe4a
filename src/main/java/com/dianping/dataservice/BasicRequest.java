/*
 * A request that is only its URL, which also serves as its string form.
 */
package com.dianping.dataservice;

public class BasicRequest implements Request {
    private final String url;

    public BasicRequest(String url) {
        this.url = url;
    }

    @Override
    public String url() {
        return url;
    }

    @Override
    public String toString() {
        return url;
    }
}
