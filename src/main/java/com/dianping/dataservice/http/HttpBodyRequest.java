/*
 * Request whose body is a named input stream, with optional headers, timeout and proxy on top of
 * the URL kept by BasicRequest. The shorter constructors each chain to the full one, defaulting
 * headers to null, timeout to 0, proxy to null and the boolean flag to false. The getters return
 * the stored values unchanged, so the stream and header list are shared with the caller.
 */
package com.dianping.dataservice.http;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.BasicRequest;

import java.io.InputStream;
import java.net.Proxy;
import java.util.List;

public class HttpBodyRequest extends BasicRequest implements HttpRequest {

	private String name;
	private InputStream content;
	private List<NameValuePair> headers;
	private long timeout;
	private Proxy proxy;
	private boolean enabled;

	public HttpBodyRequest(String url, String name, InputStream content) {
		this(url, name, content, null, 0);
	}

	public HttpBodyRequest(String url, String name, InputStream content, List<NameValuePair> headers, long timeout) {
		this(url, name, content, headers, timeout, null);
	}

	public HttpBodyRequest(String url, String name, InputStream content, List<NameValuePair> headers, long timeout, Proxy proxy) {
		this(url, name, content, headers, timeout, proxy, false);
	}

	public HttpBodyRequest(String url, String name, InputStream content, List<NameValuePair> headers, long timeout, Proxy proxy, boolean enabled) {
		super(url);
		this.name = name;
		this.content = content;
		this.headers = headers;
		this.timeout = timeout;
		this.proxy = proxy;
		this.enabled = enabled;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public InputStream getContent() {
		return content;
	}

	@Override
	public List<NameValuePair> getHeaders() {
		return headers;
	}

	@Override
	public long getTimeout() {
		return timeout;
	}

	@Override
	public void addHeaders(List<NameValuePair> headers) {
		// Null is ignored. If a list already exists the new headers are appended into that same
		// list object, even one handed to the constructor; otherwise the given list itself is
		// adopted, so later changes by the caller show through.
		if (headers == null)
			return;
		if (this.headers != null) {
			this.headers.addAll(headers);
			return;
		}
		this.headers = headers;
	}

	public Proxy getProxy() {
		return proxy;
	}

	@Override
	public String toString() {
		// Prefixes the name to the base class text; a null name prints as "null".
		return name + ": " + super.toString();
	}
}
