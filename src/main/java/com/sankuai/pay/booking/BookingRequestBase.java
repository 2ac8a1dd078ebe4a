/*
 * Builds signed HTTP requests for booking calls: subclasses supply the request and its parameters,
 * and getHttpUriRequest adds Token, Date, Authorization and Key headers. It first records the
 * request's method, then genHeaders makes a random key, the signed parameter string, the token and
 * a GMT date. genAuthorization hashes these with a fixed code. The recorded method decides whether
 * parameters are signed.
 */
package com.sankuai.pay.booking;

import android.text.TextUtils;

import com.sankuai.model.Request;
import com.sankuai.model.RequestBase;
import com.sankuai.pay.PayRequestFactory;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

import roboguice.util.Strings;

public abstract class BookingRequestBase<T> extends RequestBase<T> {

    protected static final String BASE_URL = "https://api.booking.example/hotel/v2/zl";
    protected static final String PREPAY_BASE_URL = "http://api.prepay.example/group/v1";

    /**
     * Shared between getHttpUriRequest and genHeaders; it stays "GET" until a request has been
     * built.
     */
    private String httpMethod = "GET";
    private final static String MEITUAN_CODE = "YOUR_SIGNING_CODE";

    /**
     * Locale.US keeps day and month names in English whatever the device locale is.
     */
    private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.US);

    protected Header[] genHeaders() {
        String key = genRandKey();
        // GET requests sign an empty parameter string; any other method signs the sorted
        // parameters from getKeyValues.
        String kValues = "GET".equals(httpMethod) ? "" : getKeyValues();
        String token = getToken();
        // GMT format date
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = DATE_FORMAT.format(new Date());

        // The same key, token and date are sent as headers, so the other side can rebuild the same
        // string and compare hashes.
        String authorization = genAuthorization(key, kValues, token, date, httpMethod);

        return new Header[] {
                new BasicHeader("Token", token),
                new BasicHeader("Date", date),
                new BasicHeader("Authorization", authorization),
                new BasicHeader("Key", key),
        };
    }

    // 生成authorization
    private String genAuthorization(String key, String kValues, String token, String date, String httpMethod) {
        // The pieces go in a fixed order: key, kValues, code, token, code, method, code, date,
        // key. Changing the order changes the hash.
        StringBuilder sb = new StringBuilder();
        sb.append(key);
        sb.append(kValues).append(MEITUAN_CODE);
        sb.append(token).append(MEITUAN_CODE);
        sb.append(httpMethod).append(MEITUAN_CODE);
        sb.append(date).append(key);

        // The whole string is upper-cased before hashing.
        return Strings.md5(sb.toString().toUpperCase());
    }

    @Override
    public HttpUriRequest getHttpUriRequest() {
        HttpUriRequest httpRequest = genHttpRequest();
        // This must run before genHeaders, which reads httpMethod.
        httpMethod = httpRequest.getMethod();
        Header[] headers = genHeaders();
        for (Header header : headers) {
            httpRequest.addHeader(header);
        }
        return httpRequest;
    }

    @Override
    protected PayRequestFactory createRequestFactory() {
        return PayRequestFactory.getInstance();
    }

    public T execute() throws IOException {
        // Runs the request with the NET origin.
        return execute(Request.Origin.NET);
    }

    protected abstract HttpUriRequest genHttpRequest();

    protected abstract Set<BasicNameValuePair> getRequestParams();

    protected String formatUrl(String url) {
        return null;
    }

    // 生成随机key
    private String genRandKey() {
        SecureRandom r = new SecureRandom();
        String str, strRand = "";
        str = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuffer sb = new StringBuffer();
        // Eight draws from 36 characters give an 8-character lowercase alphanumeric key.
        for (int k = 0; k < 8; ++k) {
            sb.append(str.charAt(r.nextInt(str.length())));
        }
        strRand = sb.toString();
        return strRand;
    }

    // 生成Key Values
    protected String getKeyValues() {
        Set<BasicNameValuePair> params = getRequestParams();
        // 需要对参数的key进行排序
        Map<String, String> sorted = new HashMap<String, String>();

        for (BasicNameValuePair pair : params) {
            String name = pair.getName();
            String value = pair.getValue();

            // If a name repeats, only one value survives.
            sorted.put(name, value);
        }

        List<String> keys = new ArrayList<String>(sorted.keySet());
        Collections.sort(keys);

        // field=value
        List<String> items = new ArrayList<String>();
        for (String key : keys) {
            String value = sorted.get(key);

            // Null or empty values are skipped.
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            items.add(String.format("%s=%s", key, sorted.get(key)));
        }

        // For example, b=2, a=1 and c="" give "a=1&b=2".
        return Strings.join("&", items);
    }

    protected String getToken() {
        // The token comes from the inherited accountProvider.
        return accountProvider.getToken();
    }

}
