/*
 * Builds the "getcampaignreducearr" request for a deal's discounts. The deal slug is fixed at
 * construction. The other values come from void setters, which must run before the request is
 * built, and appendParams sends each one only when it is positive or non-empty.
 */
package com.sankuai.pay.model.request;

import android.text.TextUtils;

import com.sankuai.model.rpc.RpcBuilder;
import com.sankuai.pay.model.bean.Discounts;

public class DiscountsRequest extends BasePayRequest<Discounts> {

    /**
     * Always sent as "dealid", even when null or empty, while BanksRequest checks it first.
     */
    private final String dealSlug;

    private long skuId;
    private int start;
    private int end;
    private int index;
    private String calendarids;

    /**
     * Passed unchanged under "campaignids"; this class neither splits nor checks the string.
     */
    private String discountIds;

    public DiscountsRequest(String dealSlug) {
        super();
        this.dealSlug = dealSlug;
    }

    public void setSkuId(long skuId) {
        this.skuId = skuId;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setDiscountIds(String discountIds) {
        this.discountIds = discountIds;
    }

    @Override
    protected String getMethod() {
        return "getcampaignreducearr";
    }

    public String getCalendarids() {
        return calendarids;
    }

    public void setCalendarids(String calendarids) {
        this.calendarids = calendarids;
    }

    @Override
    protected void appendParams(RpcBuilder param) {

        param.addParam("dealid", dealSlug);
        if (skuId > 0) {
            param.addParam("calendarid", skuId);
        }
        // index, start and end default to 0, so 0 or a negative value looks the same as unset and
        // is never sent.
        if (index > 0) {
            param.addParam("index", index);
        }
        if (start > 0) {
            param.addParam("start", start);
        }
        if (end > 0) {
            param.addParam("end", end);
        }
        if (!TextUtils.isEmpty(discountIds)) {
            param.addParam("campaignids", discountIds);
        }
        if (!TextUtils.isEmpty(calendarids)) {
            param.addParam("calendarids", calendarids);
        }
    }
}
