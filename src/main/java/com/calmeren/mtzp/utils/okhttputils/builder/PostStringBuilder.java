/*
 * Builds a string-body POST call by passing body, content and requestUrl, along with the inherited
 * url, tag, params, headers and id, to PostStringRequest.
 */
package com.calmeren.mtzp.utils.okhttputils.builder;

import com.calmeren.mtzp.utils.okhttputils.request.PostStringRequest;
import com.calmeren.mtzp.utils.okhttputils.request.RequestCall;

import okhttp3.RequestBody;

public class PostStringBuilder extends RequestBuilder<PostStringBuilder>
{
    private RequestBody body;
    private String content;
    /**
     * Set only by the constructor and kept apart from the inherited url. Both reach
     * PostStringRequest.
     */
    private String requestUrl;

    public PostStringBuilder(String requestUrl)
    {
        this.requestUrl = requestUrl;
    }

    @Override
    public RequestCall build()
    {
        return new PostStringRequest(body, content, requestUrl, url, tag, params, headers, id).build();
    }

}
