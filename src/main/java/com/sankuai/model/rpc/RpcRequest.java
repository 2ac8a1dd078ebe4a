package com.sankuai.model.rpc;

import com.google.gson.JsonElement;
import com.sankuai.model.RequestBaseAdapter;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * rpc的请求
 *
 * @param <T> 泛型类必须继承自<code>BaseRpcResult</code>
 */
public abstract class RpcRequest<T extends BaseRpcResult> extends RequestBaseAdapter<T> {

    protected abstract RpcBuilder createBuilder();

    protected List<BasicNameValuePair> getPostParams() {
        return null;
    }

    public T parseResult(JsonElement responseBody) {
        return super.convertElement(responseBody);
    }
}
