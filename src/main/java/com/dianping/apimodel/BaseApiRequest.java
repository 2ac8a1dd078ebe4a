package com.dianping.apimodel;

import com.dianping.archive.DecodingFactory;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;

/**
 * Base of the generated API request models: a subclass builds its URL in {@link #buildUrl()} and sets
 * the options below in its constructor; {@link #createRequest()} makes the request to send.
 */
public abstract class BaseApiRequest {
    /**
     * Cache use of the request.
     */
    public CacheType cacheType = CacheType.NORMAL;
    /**
     * HTTP method: 0 POST, otherwise GET.
     */
    public int httpMethod;
    /**
     * Decoder of the answer; null keeps it as a DPObject.
     */
    public DecodingFactory decoder;
    public boolean d;
    public boolean e;
    public boolean f;

    /**
     * The URL with its query.
     */
    protected abstract String buildUrl();

    /**
     * True when the answer is asked for in its Picasso form; the API models here never do.
     */
    protected boolean isPicassoResponse() {
        return false;
    }

    @SuppressWarnings("unchecked")
    public MApiRequest createRequest() {
        String url = buildUrl();
        return new BasicMApiRequest(url, httpMethod == 0 ? "POST" : "GET", null, cacheType, decoder);
    }
}
