/*
 * Response that adds an HTTP status code and header list to the request and content kept by
 * BasicResponse. Both values are stored as given and returned unchanged, so headers may be null.
 */
package com.dianping.dataservice.http.impl;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.http.HttpResponse;
import com.dianping.dataservice.impl.BasicResponse;

import java.util.List;

public class HttpResponseImpl extends BasicResponse implements HttpResponse {

	private int statusCode;
	private List<NameValuePair> headers;

	public HttpResponseImpl(int statusCode, Object request, List<NameValuePair> headers, Object content) {
		super(request, content);
		this.statusCode = statusCode;
		this.headers = headers;
	}

	@Override
	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public List<NameValuePair> getHeaders() {
		return headers;
	}
}
