/*
 * Builds and reads the app's deep-link URIs, which use the fixed calmeren scheme and authority
 * plus one of the path constants. Builder gathers a path and query parameters in a Uri.Builder,
 * and separately gathers extras in a VIEW intent with the default category; toIntent joins the
 * two. Parser reads query parameters and the numeric id from a Uri or an intent's data, and maps
 * the URI to a code through the static UriMatcher.
 */
package com.meituan.android.base.util;

import android.content.Intent;
import android.content.UriMatcher;
import android.net.Uri;
import android.text.TextUtils;

import java.io.Serializable;

public class UriUtils {


    public static final String URI_SCHEME = "calmeren";
    public static final String URI_AUTHORITY = "www.app.example";

    public static final String HTTP_SCHEME = "http";

    public static final String KEY_ID = "id";

    // trip
    public static final String PATH_TRIP_INDEX = "trip/homepage";
    public static final String PATH_TRIP_LIST = "trip/list";
    public static final String PATH_BUY = "submitorder";


    public static final String PATH_ORDER_DETAIL = "order";
    public static final String PATH_REFUND = "refund";
    public static final String PATH_DEAL = "deal";
    public static final String PATH_DEAL_BRANCH_LIST = "deal/branches";
    public static final String PATH_MAP = "map";
    public static final String PATH_MAP_POI = "map/poi";
    public static final String PATH_MAP_SELECTPOINT = "map/selectpoint";
    public static final String PATH_CITY = "city/list";
    public static final String PATH_SEARCH_RESULT = "search/result";
    public static final String PATH_SEARCH = "search";
    public static final String PATH_VOUCHER_LIST = "voucher/list";
    public static final String PATH_LOTTERY_LIST = "lottery/list";
    public static final String PATH_COUPON_WALLET = "coupon/list";
    public static final String PATH_TOPIC = "hottopic";
    public static final String PATH_HOTEL_POI_LIST_FRONT = "hotel/homepage";
    public static final String PATH_APOLLO_ORDER_LIST = "onsite/orderlist";
    public static final String PATH_HOMEINN_REVERVE_INFO = "homeinn/reserveinfo";
    public static final String PATH_BOOKING_HOTEL_DETAIL = "booking/hotel";
    public static final String PATH_BOOKING_ORDER_CREATE = "booking/order/create";
    public static final String PATH_BOOKING_ORDER_PAY = "booking/order/pay";
    public static final String PATH_BOOKING_ORDER_PAY_RESULT = "booking/order/pay/result";

    public static final String PATH_GROUP_DELA_LIST = "group/deal/list";
    public static final String PATH_TAKEOUT_INDEX = "takeout/homepage";
    public static final String PATH_TOUR_TICKET_BOOK_DETAIL = "tour/ticket/book";
    public static final String PATH_SHOPPING_INDEX = "shopping/homepage";
    public static final String PATH_BEAUTY_INDEX = "beauty/homepage";

    // travel
    public static final String PATH_TRAVEL_INDEX = "travel/homepage";
    public static final String PATH_TRAVEL_LIST = "travel/list";
    public static final String PATH_TRAVEL_SEARCH_RESULT = "travel/search/result";
    public static final String PATH_TRAVEL_SEARCH = "travel/search";
    public static final String PATH_TRAVEL_HOTSALE_LIST = "travel/hotsale/list";

    public static final String PATH_WEB_COMMON = "web";

    public static final String PATH_SURVEY = "survey";

    /**
     * Uri is immutable, so the buildUpon call in uriBuilder gives each caller its own builder
     * without changing this base.
     */
    public static final Uri BASE_URI =
            new Uri.Builder().scheme(URI_SCHEME).authority(URI_AUTHORITY).build();

    public static final String PATH_MOVIE_RECENT_MOVIE_LIST = "movielist";

    public static Uri.Builder uriBuilder() {
        return BASE_URI.buildUpon();
    }

    public static class Parser {
        private Uri uri;

        public Uri getUri() {
            return uri;
        }

        public Parser(Uri uri) {
            this.uri = uri;
        }

        public Parser(Intent intent) {
            // A null intent, or one without data, leaves uri null; every lookup then returns its
            // default of 0, "", false or -1.
            this.uri = intent == null ? null : intent.getData();
        }

        public long getId() {
            // Returns 0 when id is absent, empty or not a valid long: "id=42" gives 42, while
            // "id=abc" prints the NumberFormatException and gives 0.
            long id = 0;
            try {
                if (!TextUtils.isEmpty(getParam(KEY_ID))) {
                    id = Long.parseLong(getParam(KEY_ID));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return id;
        }


        public String getParam(String key) {
            // containsKey first rules out a null uri and a missing or empty value, so trim() is
            // never called on null; getQueryParameter returns the first decoded value for the key.
            return containsKey(key) ? uri.getQueryParameter(key).trim() : "";
        }

        private boolean uriIsValid() {
            return uri != null;
        }

        public boolean containsKey(String key) {
            return uriIsValid() && !TextUtils.isEmpty(uri.getQueryParameter(key));
        }

        public int getMatchCode() {
            // A null uri gives -1, which is also the value of UriMatcher.NO_MATCH.
            return uriIsValid() ? uriMatcher.match(uri) : -1;
        }

    }

    /**
     * Code that getMatchCode returns for URIs whose authority and path match the single
     * registration below.
     */
    public static final int CODE_DEAL_LIST = 1;

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // UriMatcher matches authority and path only; the calmeren scheme is not checked.
        uriMatcher.addURI(URI_AUTHORITY, PATH_HOMEINN_REVERVE_INFO, CODE_DEAL_LIST);
    }

    public static class Builder {
        private Uri.Builder builder;
        private Intent intent;

        public Builder(Uri uri) {
            this.intent = new Intent();
            this.intent.addCategory(Intent.CATEGORY_DEFAULT);
            this.intent.setAction(Intent.ACTION_VIEW);
            // buildUpon copies the given URI's path and query, so appended parameters go after any
            // that are already present.
            this.builder = uri.buildUpon();
        }

        public Builder(String path) {
            builder = new Uri.Builder();
            builder.scheme(URI_SCHEME);
            builder.authority(URI_AUTHORITY);
            // appendEncodedPath inserts the path without encoding, so the slashes in constants
            // such as "trip/list" stay separators, and any reserved characters must already be
            // encoded.
            builder.appendEncodedPath(path);
            this.intent = new Intent();
            this.intent.addCategory(Intent.CATEGORY_DEFAULT);
            this.intent.setAction(Intent.ACTION_VIEW);
        }

        public Builder appendId(long id) {
            builder.appendQueryParameter(KEY_ID, String.valueOf(id));
            return this;
        }

        public Builder appendParam(String name, Object value) {
            // String.valueOf turns a null value into the text "null"; Uri.Builder encodes the name
            // and value.
            builder.appendQueryParameter(name, String.valueOf(value));
            return this;
        }


        public Builder add(String key, String value) {
            // Extras go only on the intent, never into the URI that build() returns.
            intent.putExtra(key, value);
            return this;
        }

        public Builder add(String key, CharSequence[] value) {
            intent.putExtra(key, value);
            return this;
        }

        public Builder add(String key, int value) {
            intent.putExtra(key, value);
            return this;
        }

        public Builder add(String key, int[] value) {
            intent.putExtra(key, value);
            return this;
        }

        public Builder add(String key, boolean[] value) {
            intent.putExtra(key, value);
            return this;
        }

        public Builder add(String key, Serializable value) {
            intent.putExtra(key, value);
            return this;
        }


        public Intent toIntent() {
            // Sets the data from the builder's current state and returns the same intent each
            // time, so parameters appended after a call appear only when toIntent is called again.
            return intent.setData(builder.build());
        }

        public Uri build() {
            // Builds only the URI; intent extras are not part of it.
            return builder.build();
        }

        @Override
        public String toString() {
            return builder.toString();
        }
    }
}
