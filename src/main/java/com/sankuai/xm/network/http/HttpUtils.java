/*
 * Opens an HttpConnection for a URL string; a malformed URL throws an IOException.
 */
package com.sankuai.xm.network.http;

import java.io.IOException;

public class HttpUtils {
    public static HttpConnection openConnection(String url) throws IOException {
        return new HttpConnection(url);
    }
}
