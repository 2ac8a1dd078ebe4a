/*
 * Creates a booking order with a POST to user/{userId}/order/create, with the token in the query.
 * The constructor adds poiId, and chained setters add the room, contact, guest, date and price
 * fields to one parameter set. Each read of getRequestParams also adds mtUserId and an empty
 * comment. Lists are serialized to JSON with gson, and the same set supplies both the form body
 * and the signed key values.
 */
package com.sankuai.pay.booking;

import android.net.Uri;

import com.sankuai.model.RequestUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class CreateBookingOrderRequest extends BookingRequestBase<BookingOrderInfo> {

    private static final String PATH = "user/%d/order/create";

    /**
     * BasicNameValuePair equality covers name and value, so repeating a setter with the same value
     * changes nothing. With a different value, the set keeps a second pair under that name.
     */
    private final Set<BasicNameValuePair> params = new HashSet<BasicNameValuePair>();

    public CreateBookingOrderRequest(long poiId) {
        params.add(new BasicNameValuePair("poiId", String.valueOf(poiId)));
    }

    /**
     * The order id is sent under the parameter name "id".
     */
    public CreateBookingOrderRequest setOrderId(long orderId) {
        params.add(new BasicNameValuePair("id", String.valueOf(orderId)));
        return this;
    }

    public CreateBookingOrderRequest setRoomInfo(String roomType, String roomName, int roomCount) {
        params.add(new BasicNameValuePair("roomType", roomType));
        params.add(new BasicNameValuePair("roomName", roomName));
        params.add(new BasicNameValuePair("roomCount", String.valueOf(roomCount)));
        return this;
    }

    public CreateBookingOrderRequest setContactorInfo(String name, String phone) {
        params.add(new BasicNameValuePair("contactorName", name));
        params.add(new BasicNameValuePair("contactorPhone", phone));
        return this;
    }

    /**
     * Both times are sent as the decimal string of the given long, with no conversion.
     */
    public CreateBookingOrderRequest setDate(long checkinTime, long checkoutTime) {
        params.add(new BasicNameValuePair("checkinTime", String.valueOf(checkinTime)));
        params.add(new BasicNameValuePair("checkoutTime", String.valueOf(checkoutTime)));
        return this;
    }

    /**
     * These fill name and phone, kept apart from the contactorName and contactorPhone pairs set by
     * setContactorInfo.
     */
    public CreateBookingOrderRequest setBookinger(String name, String phone) {
        params.add(new BasicNameValuePair("name", name));
        params.add(new BasicNameValuePair("phone", phone));
        return this;
    }

    /**
     * totalMoney is the string of the long as given, and details is the JSON array gson makes from
     * the list.
     */
    public CreateBookingOrderRequest setPrice(long price, List<BookingOrderInfo.Detail> prices) {
        params.add(new BasicNameValuePair("totalMoney", String.valueOf(price)));
        params.add(new BasicNameValuePair("details", gson.toJson(prices)));
        return this;
    }

    public CreateBookingOrderRequest setGuests(List<BookingOrderInfo.Guest> guests) {
        params.add(new BasicNameValuePair("guests", gson.toJson(guests)));
        return this;
    }

    @Override
    protected HttpUriRequest genHttpRequest() {
        // getRequestParams runs here and again while signing. The second run adds pairs equal to
        // those already present, so the set does not grow between body and signature.
        return RequestUtils.buildPostRequest(getUrl(), new ArrayList<BasicNameValuePair>(getRequestParams()));
    }

    @Override
    protected String getUrl() {
        // For user 42 the path is user/42/order/create, followed by ?token= and the account token.
        return Uri.parse(BASE_URL).buildUpon().
                appendEncodedPath(String.format(PATH, accountProvider.getUserId())).
                appendQueryParameter("token", accountProvider.getToken()).
                build().toString();
    }

    @Override
    protected Set<BasicNameValuePair> getRequestParams() {
        params.add(new BasicNameValuePair("mtUserId", String.valueOf(accountProvider.getUserId())));
        // The empty comment is sent in the body, but getKeyValues skips empty values, so it never
        // enters the signature.
        params.add(new BasicNameValuePair("comment", ""));
        return params;
    }

    @Override
    protected BookingOrderInfo local() throws IOException {
        return null;
    }

    @Override
    protected void store(BookingOrderInfo bookingOrderInfo) {
    }

    public Uri getDataUri() {
        return null;
    }

    public boolean isLocalValid() {
        return false;
    }
}
