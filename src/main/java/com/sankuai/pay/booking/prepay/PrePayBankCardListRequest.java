/*
 * Builds the GET request that fetches the bank-card list for one order and pay type, typed as a
 * List of BankCard. getUrl appends payType, userid and token itself rather than reading
 * getRequestParams, so the three always appear in that order. No local copy is kept: local returns
 * null, isLocalValid is false and store ignores its data.
 */
package com.sankuai.pay.booking.prepay;

import android.net.Uri;

import com.sankuai.pay.booking.BankCard;
import com.sankuai.pay.booking.BookingRequestBase;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class PrePayBankCardListRequest extends BookingRequestBase<List<BankCard>> {

    /**
     * %d takes the order id, so 42 gives "yf/order/BankList/42".
     */
    private static final String PATH = "yf/order/BankList/%d";
    private long mOrderId;
    private String payType;

    public PrePayBankCardListRequest(long orderId, String payType) {
        mOrderId = orderId;
        this.payType = payType;
    }

    /**
     * Returns the pay type given to the constructor, the same value sent as the payType query
     * parameter.
     */
    public String getPayType() {
        return payType;
    }

    @Override
    public Uri getDataUri() {
        return null;
    }

    @Override
    protected HttpUriRequest genHttpRequest() {
        return new HttpGet(getUrl());
    }

    @Override
    protected Set<BasicNameValuePair> getRequestParams() {
        // The query string is assembled directly in getUrl, which does not read this set.
        return null;
    }

    @Override
    protected List<BankCard> local() throws IOException {
        return null;
    }

    @Override
    public boolean isLocalValid() {
        return false;
    }

    @Override
    protected String getUrl() {
        // The path goes in unencoded, while each query value is percent-encoded by the builder.
        return Uri.parse("https://api.booking.example/group/v1")
                .buildUpon()
                .appendEncodedPath(String.format(PATH, mOrderId))
                .appendQueryParameter("payType", payType)
                .appendQueryParameter("userid", String.valueOf(accountProvider.getUserId()))
                .appendQueryParameter("token", accountProvider.getToken())
                .build()
                .toString();
    }

    @Override
    protected void store(List<BankCard> data) {

    }
}
