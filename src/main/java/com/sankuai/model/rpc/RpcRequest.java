package com.sankuai.model.rpc;

import com.google.gson.JsonElement;
import com.sankuai.model.RequestBaseAdapter;
import com.sankuai.model.RequestUtils;
import com.sankuai.model.userlocked.UserLockedErrorException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

/**
 * rpc的请求
 *
 * @param <T> 泛型类必须继承自<code>BaseRpcResult</code>
 */
public abstract class RpcRequest<T extends BaseRpcResult> extends RequestBaseAdapter<T> {

    protected abstract RpcBuilder genRpcBuilder();

    protected List<BasicNameValuePair> getPostParams() {
        return null;
    }

    protected List<BasicNameValuePair> otherParams() {
        return null;
    }

    /**
     * POSTs the call as json=[{method, v, params}] to the "rpc" api, with the extra and other
     * params beside it.
     */
    @Override
    public HttpUriRequest getHttpUriRequest() {
        if (url == null) {
            url = apiProvider.getBaseUrl("rpc");
        }
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("json", genRpcBuilder().toString()));
        if (getPostParams() != null) {
            params.addAll(getPostParams());
        }
        if (otherParams() != null) {
            params.addAll(otherParams());
        }
        return RequestUtils.buildPostRequest(url, params);
    }

    /** The answer is an array with one result object a call; the object itself is the data. */
    @Override
    public T convert(JsonElement element) throws IOException {
        JsonElement result = element.isJsonArray() && element.getAsJsonArray().size() > 0
                ? element.getAsJsonArray().get(0) : element;
        checkUserLocked(result);
        return convertDataElement(result);
    }

    protected void checkUserLocked(JsonElement result) throws UserLockedErrorException {
    }

    public T parseResult(JsonElement responseBody) {
        return super.convertElement(responseBody);
    }
}
