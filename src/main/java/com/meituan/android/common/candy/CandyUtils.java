package com.meituan.android.common.candy;

import android.content.Context;

import com.meituan.android.common.mtguard.MTGuard;

import java.net.URI;
import java.util.Map;

/**
 * Candy, the request signer: the request's URI comes back with the guard's signature
 * (mtgsig, over method, URL, user agent, content type and body) and signing time (mtgts) added.
 * The response-header map takes headers to add to the request (none here).
 */
public class CandyUtils {

    public static URI candyProcessorPost(Context context, URI uri, byte[] body, String userAgent, String contentType,
                                         Map<String, String> responseHeaders, Map<String, String> requestHeaders) {
        return sign("POST", uri, body, userAgent, contentType);
    }

    public static URI candyProcessorGet(Context context, URI uri, String userAgent, String contentType,
                                        Map<String, String> responseHeaders) {
        return sign("GET", uri, null, userAgent, contentType);
    }

    public static URI candyProcessorOther(Context context, URI uri, byte[] body, String userAgent, String contentType,
                                          Map<String, String> responseHeaders, String method, Map<String, String> requestHeaders) {
        return sign(method, uri, body, userAgent, contentType);
    }

    /** The signed URI, or null (request unchanged) when it can't be signed. */
    private static URI sign(String method, URI uri, byte[] body, String userAgent, String contentType) {
        try {
            return URI.create(MTGuard.requestSignatureForBabel(method, uri.toString(), userAgent, "", contentType, body));
        } catch (Exception e) {
            return null;
        }
    }
}
