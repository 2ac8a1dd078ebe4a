/*
 * Carries a request body as a JSON object, either set directly or built on first use from a params
 * map, and keeps its retry policy in the HttpRequest base class. getJson caches the first non-null
 * object it builds, so a later setParams has no effect until setJson(null) clears the cache.
 * getBody and getValue read through getJson and return "" or null instead of throwing.
 */
package com.sankuai.xm.network.httpurlconnection;

import com.sankuai.xm.network.HttpRequest;
import com.sankuai.xm.network.httpurlconnection.retry.RetryPolicy;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class JsonRequest extends HttpRequest {

    private JSONObject json = null;
    protected Map<String, Object> params = null;

    public JsonRequest(String url) {
        setUrl(url);
    }

    public JsonRequest addParam(String key, String value) {
        putParam(key, value);
        return this;
    }

    public JsonRequest setRequest(RequestCallback callback) {
        setRequestCallback(callback);
        return this;
    }

    public JSONObject getJson() throws JSONException {
        // A null result is not cached, so with no params buildJson runs again on every call.
        return json == null ? json = buildJson() : json;
    }

    public JsonRequest setJson(JSONObject json) {
        this.json = json;
        return this;
    }

    public JsonRequest setParams(Map<String, Object> params) {
        this.params = params;
        return this;
    }

    /**
     * 获取重试策略
     */
    public RetryPolicy getRetryPolicy() {
        return super.obtainRetryPolicy();
    }

    /**
     * 设置重试策略
     */
    public JsonRequest setRetryPolicy(RetryPolicy retryPolicy) {
        super.applyRetryPolicy(retryPolicy);
        return this;
    }

    public Object getValue(String key) {
        try {
            if (getJson() != null) {
                // JSONObject.get throws for a missing key, so an absent key is printed and yields
                // null, the same as having no JSON.
                return getJson().get(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null params give null, not an empty object; subclasses can override this to shape the body.
     */
    protected JSONObject buildJson() throws JSONException {
        JSONObject json = null;
        if (params != null) {
            json = new JSONObject(params);
        }
        return json;
    }

    @Override
    public String getBody() {
        try {
            JSONObject json = getJson();
            if (json != null) {
                return json.toString();
            }
        } catch (Exception e) {
        }
        return "";
    }
}
