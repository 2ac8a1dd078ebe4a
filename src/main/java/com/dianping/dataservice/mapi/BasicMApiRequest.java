/*
 * Holds the parts of an API request that DefaultMApiService reads when it builds the network
 * request: URL, method, body, cache rule, decoder and a mutable header list. mapiGet and mapiPost
 * build the common cases. The header list and the optional RequestProcessor can still change after
 * construction and are read when the request is sent.
 */
package com.dianping.dataservice.mapi;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.archive.DecodingFactory;
import com.dianping.dataservice.http.FormUrlEncodedBody;
import com.dianping.nvnetwork.Request;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BasicMApiRequest<T> implements MApiRequest<T> {

    /**
     * Sees, and may replace, the network request built for this API request just before it is
     * sent (e.g. to sign it).
     */
    public interface RequestProcessor {
        Request processRequest(Request request);
    }

    private final String url;
    private final String method;
    private final InputStream input;
    private final CacheType cacheType;
    private final DecodingFactory<T> decoder;
    private final List<NameValuePair> headers = new ArrayList<>();
    private RequestProcessor requestProcessor;

    public BasicMApiRequest(String url, String method, InputStream input, CacheType cacheType, DecodingFactory<T> decoder) {
        this.url = url;
        this.method = method;
        this.input = input;
        // A null cache type becomes DISABLED, so cacheType() never returns null.
        this.cacheType = cacheType == null ? CacheType.DISABLED : cacheType;
        this.decoder = decoder;
    }

    /**
     * No decoder is given, so the answer is read as a DPObject.
     */
    public static BasicMApiRequest mapiGet(String url, CacheType cacheType) {
        return new BasicMApiRequest<>(url, "GET", null, cacheType, null);
    }

    /**
     * A form POST of name, value, name, value, ...
     */
    public static BasicMApiRequest mapiPost(String url, String... form) {
        List<NameValuePair> params = new ArrayList<>();
        // Pairs are taken two at a time, and a trailing name without a value is dropped:
        // ("a","1","b") gives only a=1.
        for (int i = 0; i + 1 < form.length; i += 2) {
            params.add(new BasicNameValuePair(form[i], form[i + 1]));
        }
        BasicMApiRequest r = new BasicMApiRequest<>(url, "POST", new FormUrlEncodedBody(params, "UTF-8"), CacheType.DISABLED, null);
        // The header goes straight into the list, so a later setHeaders call removes it too.
        r.headers.add(new BasicNameValuePair("Content-Type", "application/x-www-form-urlencoded"));
        return r;
    }

    @Override
    public String url() {
        return url;
    }

    @Override
    public String method() {
        return method;
    }

    @Override
    public List<NameValuePair> headers() {
        return headers;
    }

    @Override
    public InputStream input() {
        return input;
    }

    @Override
    public int timeout() {
        // Always 0, the default timeout; no setter changes it.
        return 0;
    }

    @Override
    public CacheType cacheType() {
        return cacheType;
    }

    @Override
    public DecodingFactory<T> decoder() {
        return decoder;
    }

    @Override
    public void addHeaders(List<? extends NameValuePair> list) {
        // A null list is ignored; since this appends, repeated names are kept.
        if (list != null) {
            headers.addAll(list);
        }
    }

    public void setHeaders(List<? extends NameValuePair> list) {
        // Replaces every header, including the Content-Type set by mapiPost; a null list leaves no
        // headers.
        headers.clear();
        addHeaders(list);
    }

    public RequestProcessor getRequestProcessor() {
        return requestProcessor;
    }

    /**
     * DefaultMApiService passes the built network request through the processor before
     * transferRequest.
     */
    public void setRequestProcessor(RequestProcessor processor) {
        this.requestProcessor = processor;
    }

    @Override
    public String toString() {
        return method + " " + url;
    }
}
