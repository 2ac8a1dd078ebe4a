/*
 * Builds the POST request that starts payment of one order. The constructor gathers every form
 * field into params once, and getUrl supplies only the order path. genHttpRequest passes both to
 * RequestUtils.buildPostRequest, copying the set into a list. The optional bankType and cardCodes
 * are sent only when non-empty, while payType is added as given. The nested PrePayResult holds the
 * reply, and no local copy is kept.
 */
package com.sankuai.pay.booking.prepay;

import android.net.Uri;
import android.text.TextUtils;

import com.sankuai.model.RequestUtils;
import com.sankuai.pay.booking.BookingRequestBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class PrePayRequest extends BookingRequestBase<PrePayRequest.PrePayResult> {

    private static final String PATH = "yf/payOrder/%d";

    /**
     * HashSet has no fixed order, so the form fields may be sent in any order, and two pairs with
     * equal name and value collapse into one.
     */
    private final Set<BasicNameValuePair> params = new HashSet<BasicNameValuePair>();
    private long orderId;

    public PrePayRequest(long orderId, String payType, String bankType, String cardCodes) {
        this.orderId = orderId;

        params.add(new BasicNameValuePair("payType", payType));
        // TextUtils.isEmpty treats null and "" alike, so either value leaves the optional field
        // out; cardCodes below follows the same rule.
        if (!TextUtils.isEmpty(bankType)) {
            params.add(new BasicNameValuePair("bankType", bankType));
        }
        params.add(new BasicNameValuePair("payEndRtnUrl", "http://www.booking.example/user/zl/pay/success.html"));

        if (!TextUtils.isEmpty(cardCodes)) {
            params.add(new BasicNameValuePair("cardCodes", cardCodes));
        }
        params.add(new BasicNameValuePair("userid", String.valueOf(accountProvider.getUserId())));
        params.add(new BasicNameValuePair("token", accountProvider.getToken()));
        params.add(new BasicNameValuePair("platformString", "android"));
    }

    @Override
    public Uri getDataUri() {
        return null;
    }

    @Override
    protected HttpUriRequest genHttpRequest() {
        // getRequestParams is copied into a new ArrayList for the POST builder, leaving the stored
        // set itself unchanged.
        return RequestUtils.buildPostRequest(getUrl(), new ArrayList<BasicNameValuePair>(getRequestParams()));
    }

    @Override
    protected String getUrl() {
        // No query string is added: userid and token travel in the POST body built from params,
        // not in the URL.
        return Uri.parse("https://api.booking.example/group/v1")
                .buildUpon()
                .appendEncodedPath(String.format(PATH, orderId))
                .build()
                .toString();
    }

    @Override
    protected Set<BasicNameValuePair> getRequestParams() {
        return params;
    }

    @Override
    protected PrePayResult local() throws IOException {
        return null;
    }

    @Override
    public boolean isLocalValid() {
        return false;
    }

    @Override
    protected void store(PrePayResult data) {

    }

    /**
     * Reply of the payment call, made of a URL to continue in and a flag for a payment already
     * finished.
     */
    public static class PrePayResult {
        private boolean isPayOver;
        private String url;

        public boolean isPayOver() {
            return isPayOver;
        }

        public void setPayOver(boolean payOver) {
            isPayOver = payOver;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Success depends only on url being non-null and non-empty; isPayOver is not checked, so a
         * result with isPayOver true and no url still reports false.
         */
        public boolean isOk() {
            return !TextUtils.isEmpty(url);
        }

    }
}
