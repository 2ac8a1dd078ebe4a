package com.sankuai.model;

import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.client.HttpResponseException;

public abstract class RequestBaseAdapter<T> extends RequestBase<T> {
    protected String url;
    protected static ExceptionObserver exceptionObserver;
    private boolean needRetry = true; //用于标记，http请求只重试一次

    @Override
    protected T fetchData() throws IOException {
        return null;
    }

    @Override
    protected void deliver(T responseData) {

    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    public Uri getUri() {
        return null;
    }

    @Override
    public T load(Request.Origin origin) throws IOException {
        try {
            return super.load(origin);
        } //SSL握手失败，不做重试
        catch (SSLHandshakeException e) {
            throw e;
        } //服务器返回的错误，不做重试
        catch (HttpResponseException e) {
            throw e;
        } //其它的错误进行重试
        catch (IOException e) {
            // 只支持url包含https://的情况，如果拿不到url或者不包含https://，则抛出异常
            if (needRetry && !TextUtils.isEmpty(url) && url.contains("https://")) {
            } else {
                throw e;
            }

            if (exceptionObserver != null) {
                exceptionObserver.onException(e);
            }
            // Cleared before the second load, so an IOException from that call propagates, and no
            // later load on this instance retries.
            needRetry = false;
            return super.load(origin);
        }
    }
}
