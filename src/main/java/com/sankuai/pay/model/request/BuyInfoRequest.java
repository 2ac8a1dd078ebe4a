/*
 * Builds the "getbuyinfo" request for one deal. dealid is always sent, calendarid only after
 * setSkuId sets a positive value, and usepoint is fixed at "1".
 */
package com.sankuai.pay.model.request;

import com.sankuai.model.rpc.RpcBuilder;
import com.sankuai.pay.model.bean.BuyInfo;

public class BuyInfoRequest extends BasePayRequest<BuyInfo> {

    private String dealSlug;
    private long skuId;

    public BuyInfoRequest(String dealSlug) {
        super();
        this.dealSlug = dealSlug;
    }

    public void setSkuId(long skuId) {
        this.skuId = skuId;
    }

    @Override
    protected String getMethod() {
        return "getbuyinfo";
    }

    @Override
    protected void appendParams(RpcBuilder param) {
        param.addParam("dealid", dealSlug);
        if (skuId > 0) {
            // Sent as a string, while DiscountsRequest passes the long itself.
            param.addParam("calendarid", String.valueOf(skuId));
        }
        param.addParam("usepoint", "1");
    }
}
