/*
 * Builds form-encoded POST requests from name/value pairs.
 */
package com.sankuai.model;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class RequestUtils {

    private RequestUtils() {
    }

    /**
     * Params go into a UTF-8 url-encoded form body.
     */
    public static HttpUriRequest buildPostRequest(String uri, List<BasicNameValuePair> params) {
        HttpPost request = new HttpPost(uri);
        UrlEncodedFormEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ((HttpEntityEnclosingRequestBase) request).setEntity(entity);
        return request;
    }
}
