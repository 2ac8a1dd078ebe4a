/*
 * Base class for the pay RPC requests. The constructor takes the PayParamsProvider from the
 * PayRequestFactory singleton. The final genRpcBuilder creates a builder for the subclass's
 * getMethod name, lets the subclass add its own parameters through appendParams, and then appends
 * the channel, OS, version, device and app parameters that every pay request shares.
 */
package com.sankuai.pay.model.request;

import android.os.Build;

import com.sankuai.model.rpc.BaseRpcResult;
import com.sankuai.model.rpc.RpcBuilder;
import com.sankuai.model.rpc.TokenRpcRequest;
import com.sankuai.pay.PayParamsProvider;
import com.sankuai.pay.PayRequestFactory;

public abstract class BasePayRequest<T extends BaseRpcResult> extends TokenRpcRequest<T> {

    protected PayParamsProvider payParamsProvider;

    protected BasePayRequest() {
        super();
        // This runs during construction, so an overriding createRequestFactory runs before a
        // subclass's own fields are initialized.
        payParamsProvider = createRequestFactory().getPayParamsProvider();
    }

    @Override
    protected PayRequestFactory createRequestFactory() {
        return PayRequestFactory.getInstance();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected final RpcBuilder genRpcBuilder() {
        RpcBuilder rpcBuilder = new RpcBuilder(getMethod());
        // append custom params first.
        appendParams(rpcBuilder);

        // then append common params.
        appendCommonPayParams(rpcBuilder);
        return rpcBuilder;
    }

    private void appendCommonPayParams(RpcBuilder param) {
        param.addParam("channel", payParamsProvider.getChannel());
        param.addParam("os", payParamsProvider.getPlatform());
        param.addParam("version", payParamsProvider.getVersionCode());
        param.addParam("deviceid", payParamsProvider.getDeviceId());
        // Taken from the device's Android API level, not from the provider.
        param.addParam("osversion", Build.VERSION.SDK_INT);
        param.addParam("app", payParamsProvider.getApp());
        param.addParam("versionname", payParamsProvider.getVersionName());
    }

    protected abstract String getMethod();

    /**
     * Adds nothing by default; subclasses override it.
     */
    protected void appendParams(RpcBuilder param) {

    }
}
