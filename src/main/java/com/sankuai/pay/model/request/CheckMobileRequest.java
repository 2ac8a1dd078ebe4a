/*
 * Builds the "checkmobile" request, which sends only the order id given at construction plus the
 * common parameters, and uses plain BaseRpcResult as its result.
 */
package com.sankuai.pay.model.request;

import com.sankuai.model.rpc.BaseRpcResult;
import com.sankuai.model.rpc.RpcBuilder;

public class CheckMobileRequest extends BasePayRequest<BaseRpcResult> {

    private long orderId;

    public CheckMobileRequest(long orderId) {
        this.orderId = orderId;
    }

    @Override
    protected String getMethod() {
        return "checkmobile";
    }

    @Override
    protected void appendParams(RpcBuilder param) {
        // Sent as given, even 0 or negative.
        param.addParam("orderid", orderId);
    }
}
