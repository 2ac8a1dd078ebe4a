/*
 * Fetches the user's bank cards with a GET to mobile/banks under the booking base URL, passing
 * userId and token as query parameters. Since the method is GET, the base class signs it with an
 * empty key-value string. Parsing is left to the inherited convertDataElement, and nothing is
 * stored or read locally.
 */
package com.sankuai.pay.booking;

import android.net.Uri;

import com.google.gson.JsonElement;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class BankCardListRequest extends BookingRequestBase<BookingBanks> {

    private static final String PATH = "mobile/banks";

    @Override
    protected HttpUriRequest genHttpRequest() {
        // The URL is built here rather than through getUrl, which returns null for this request.
        Uri.Builder builder = Uri.parse(BASE_URL).buildUpon().appendEncodedPath(PATH);
        Set<BasicNameValuePair> params = getRequestParams();
        // The LinkedHashSet from getRequestParams keeps insertion order, so the query always reads
        // userId then token.
        for (BasicNameValuePair p : params) {
            builder.appendQueryParameter(p.getName(), p.getValue());
        }
        return new HttpGet(builder.build().toString());
    }

    @Override
    protected String getUrl() {
        return null;
    }

    @Override
    protected Set<BasicNameValuePair> getRequestParams() {
        Set<BasicNameValuePair> params = new LinkedHashSet<BasicNameValuePair>();
        // The user id is turned into a string with String.valueOf; the token is passed as given by
        // the account provider.
        params.add(new BasicNameValuePair("userId", String.valueOf(accountProvider.getUserId())));
        params.add(new BasicNameValuePair("token", accountProvider.getToken()));
        return params;
    }

    @Override
    protected BookingBanks convertDataElement(JsonElement element) {
        return super.convertDataElement(element);
    }

    @Override
    protected BookingBanks local() throws IOException {
        return null;
    }

    @Override
    protected void store(BookingBanks bookingBanks) {
    }

    @Override
    public Uri getDataUri() {
        return null;
    }

    @Override
    public boolean isLocalValid() {
        return false;
    }


}
