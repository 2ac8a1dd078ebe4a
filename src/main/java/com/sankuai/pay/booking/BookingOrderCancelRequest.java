/*
 * Cancels one order with a POST to user/{userId}/order/{orderId}/cancel, with the token sent as a
 * query parameter and no body parameters. The overridden convert checks the JSON root before the
 * data is mapped into BookingCancelResult, whose isOk reports whether the server answered with
 * status "ok". Nothing is cached: local returns null and store keeps nothing.
 */
package com.sankuai.pay.booking;

import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class BookingOrderCancelRequest extends BookingRequestBase<BookingOrderCancelRequest.BookingCancelResult> {

    private static final String PATH = "user/%d/order/%d/cancel";

    private long orderId;

    public BookingOrderCancelRequest(long orderId) {
        this.orderId = orderId;
    }

    @Override
    protected HttpUriRequest genHttpRequest() {
        // The POST has no entity, and the empty set from getRequestParams means the signed
        // key-value part is empty too.
        return new HttpPost(getUrl());
    }

    @Override
    protected String getUrl() {
        // For user 42 and order 7 the path becomes user/42/order/7/cancel, followed by ?token= and
        // the account token.
        return Uri.parse(BASE_URL).buildUpon().
                appendEncodedPath(String.format(PATH, accountProvider.getUserId(), orderId)).
                appendQueryParameter("token", accountProvider.getToken()).
                build().toString();
    }

    @Override
    protected Set<BasicNameValuePair> getRequestParams() {
        return new HashSet<BasicNameValuePair>();
    }

    @Override
    protected BookingCancelResult local() throws IOException {
        return null;
    }

    @Override
    protected void store(BookingCancelResult bookingCancelResult) {
    }

    public Uri getDataUri() {
        return null;
    }

    public boolean isLocalValid() {
        return false;
    }

    @Override
    public BookingCancelResult convert(JsonElement jsonElement) throws IOException {
        // A root that is not a JSON object fails at once with JsonParseException, which is
        // unchecked, rather than IOException.
        if (!jsonElement.isJsonObject()) {
            throw new JsonParseException("Root is not JsonObject");
        } else {
            JsonObject root = jsonElement.getAsJsonObject();
            // Only the presence of the status key is checked here; its value is judged later by
            // isOk. The whole root goes to convertDataElement, so the status field is read
            // straight from it.
            if (!root.has("status")) {
                JsonElement errorElement = root.get("error");
                // If convertErrorElement returns without throwing, the IOException below still
                // stops the call.
                convertErrorElement(errorElement);
                throw new IOException("Fail to get data");
            }
            return convertDataElement(root);
        }
    }

    public static class BookingCancelResult {

        private String status;

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }

        public boolean isOk() {
            // Comparing from the literal side returns false for a null status instead of throwing.
            return "ok".equals(status);
        }

    }

}
