/*
 * Builds the GET request for the "payOrderBefore" step of one order, with the reply typed as
 * PrePayOrderBefore. getUrl puts the order id into the path and appends the query pairs from
 * getRequestParams, and genHttpRequest wraps that URL in an HttpGet. The parameter set is
 * therefore read each time the request is built. No local copy is kept: local returns null,
 * isLocalValid is always false and store ignores its data.
 */
package com.sankuai.pay.booking.prepay;

import android.net.Uri;

import com.sankuai.pay.booking.BookingRequestBase;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class PayOrderBeforeRequest extends BookingRequestBase<PrePayOrderBefore> {

    /**
     * Path template relative to the API base; %d takes the order id, so 42 gives
     * "yf/payOrderBefore/42".
     */
    private static final String URL = "yf/payOrderBefore/%d";
    
    private long orderId;

    public PayOrderBeforeRequest(long orderId) {
        this.orderId = orderId;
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
        // LinkedHashSet keeps insertion order, so the query string always reads userid first, then
        // token.
        Set<BasicNameValuePair> set = new LinkedHashSet<BasicNameValuePair>();
        set.add(new BasicNameValuePair("userid", String.valueOf(accountProvider.getUserId())));
        set.add(new BasicNameValuePair("token", accountProvider.getToken()));
        return set;
    }

    @Override
    protected PrePayOrderBefore local() throws IOException {
        return null;
    }

    @Override
    public boolean isLocalValid() {
        return false;
    }

    @Override
    protected String getUrl() {
        Uri.Builder builder = Uri.parse("https://api.booking.example/group/v1").buildUpon();
        // appendEncodedPath inserts the formatted path as it is, while appendQueryParameter below
        // percent-encodes names and values, so a token "a b" is sent as "a%20b".
        builder.appendEncodedPath(String.format(URL, orderId));
        for (BasicNameValuePair pair : getRequestParams()) {
            builder.appendQueryParameter(pair.getName(), pair.getValue());
        }
        return builder.build().toString();
    }

    @Override
    protected void store(PrePayOrderBefore data) {

    }
}
