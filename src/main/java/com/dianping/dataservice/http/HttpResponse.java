/*
 * An HTTP answer, with status code and headers added to Response.
 */
package com.dianping.dataservice.http;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.Response;

import java.util.List;

public interface HttpResponse extends Response {
    int getStatusCode();

    List<NameValuePair> getHeaders();
}
