/*
 * Posts a seat payment for an order to /seat/pay.do under the prefix from getNoApiUrl and wraps
 * the string that comes back into a PayInfo URL. The one parameter list from generateRequestParams
 * feeds both the POST body and, through the base class, the sorted key string.
 */
package com.sankuai.pay.seating;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.sankuai.model.RequestUtils;
import com.sankuai.pay.seating.bean.PayInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class PaySeatRequest extends SeatBaseRequest<PayInfo> {
    private long orderId;
    private String payType;
    private String userPhone;
    private String seatCoupon;
    private String fingerprint;

    public PaySeatRequest(long orderId, String payType, String userPhone, String seatCoupon, String fingerprint) {
        this.orderId = orderId;
        this.payType = payType;
        this.userPhone = userPhone;
        this.seatCoupon = seatCoupon;
        this.fingerprint = fingerprint;
    }

    @Override
    protected HttpUriRequest genHttpRequest() {
        return RequestUtils.buildPostRequest(getNoApiUrl("/seat/pay.do"), generateRequestParams());
    }

    @Override
    protected String dataElementName() {
        return "url";
    }

    @Override
    protected PayInfo convertDataElement(JsonElement decodedData) {
        // The decoded data is read as one string, so it must be a primitive value rather than an
        // object.
        PayInfo payInfo = new PayInfo();
        payInfo.setUrl(decodedData.getAsString());
        return payInfo;
    }

    @Override
    protected List<BasicNameValuePair> generateRequestParams() {
        List<BasicNameValuePair> params = new ArrayList<>();
        // Unlike SeatInfoRequest, no common Maoyan params are added here. A null payType,
        // userPhone or seatCoupon still yields a pair, which getKeyValues then drops as empty.
        params.add(new BasicNameValuePair("order_id", String.valueOf(orderId)));
        params.add(new BasicNameValuePair("pay_type", payType));
        params.add(new BasicNameValuePair("user_phone", userPhone));
        params.add(new BasicNameValuePair("magic_cards", seatCoupon));
        if (!TextUtils.isEmpty(fingerprint)) {
            params.add(new BasicNameValuePair("fingerprint", fingerprint));
        }
        return params;
    }
}
