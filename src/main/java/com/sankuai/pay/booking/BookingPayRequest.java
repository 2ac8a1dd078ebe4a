/*
 * Starts payment for an order with a POST to user/{userId}/order/{orderId}/pay. The token goes in
 * the query and the form parameters are fixed in the constructor. The same parameter set forms the
 * request body and feeds the base class signature. The result carries a pay-finished flag and a
 * URL, and isOk treats a non-empty URL as success.
 */
package com.sankuai.pay.booking;

import android.net.Uri;
import android.text.TextUtils;

import com.sankuai.model.RequestUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class BookingPayRequest extends BookingRequestBase<BookingPayRequest.BookingPayResult> {

    private static final String PATH = "user/%d/order/%d/pay";

    /**
     * A HashSet has no fixed iteration order; the signature does not depend on it because
     * getKeyValues sorts the keys first.
     */
    private final Set<BasicNameValuePair> params = new HashSet<BasicNameValuePair>();

    private long orderId;

    /**
     * @param orderId 订单id
     * @param payType 支付方式
     * @param magickCards 使用的magickCards，json格式
     */
    public BookingPayRequest(long orderId, String payType, String subPayType, String magickCards) {
        super();
        this.orderId = orderId;
        // With payType "A" and subPayType "B" the value sent is "A:B"; a null or empty subPayType
        // leaves "A" unchanged.
        payType = TextUtils.isEmpty(subPayType) ? payType : String.format("%s:%s", payType, subPayType);
        params.add(new BasicNameValuePair("payType", payType));
        // The same callback URL is sent with every pay request.
        params.add(new BasicNameValuePair("callbackUrl", "http://hotel.example/user/zl/pay/success.html"));
        // The magickCards parameter is left out when it is null or empty, so it is neither sent
        // nor signed.
        if (!TextUtils.isEmpty(magickCards)) {
            params.add(new BasicNameValuePair("magickCards", magickCards));
        }
    }

    @Override
    protected HttpUriRequest genHttpRequest() {
        // The set is copied into a list for the form body, while the base class reads the same set
        // again to build the Authorization header.
        return RequestUtils.buildPostRequest(getUrl(), new ArrayList<BasicNameValuePair>(getRequestParams()));
    }

    @Override
    protected String getUrl() {
        return Uri.parse(BASE_URL).buildUpon()
                .appendEncodedPath(String.format(PATH, accountProvider.getUserId(), orderId))
                .appendQueryParameter("token", accountProvider.getToken()).build().toString();
    }

    @Override
    protected Set<BasicNameValuePair> getRequestParams() {
        return params;
    }

    @Override
    protected BookingPayResult local() throws IOException {
        return null;
    }

    @Override
    protected void store(BookingPayResult o) {
    }

    @Override
    public Uri getDataUri() {
        return null;
    }

    @Override
    public boolean isLocalValid() {
        return false;
    }

    public static class BookingPayResult {

        private boolean isPayOver;
        private String url;

        public boolean isPayOver() {
            return isPayOver;
        }

        public void setPayOver(boolean isPayOver) {
            this.isPayOver = isPayOver;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Success depends only on a non-empty url; isPayOver is not consulted.
         */
        public boolean isOk() {
            return !TextUtils.isEmpty(url);
        }

    }
}
