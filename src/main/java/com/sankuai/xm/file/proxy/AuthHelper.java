/*
 * Authenticates file-server requests with the uid and token that setUidAndToken stores in static
 * volatile fields. getHeaders adds the uid and a wall-clock timestamp in milliseconds. signHeaders
 * signs the URL path together with those two header values, so its input must already hold "au"
 * and "ts".
 */
package com.sankuai.xm.file.proxy;

import android.net.Uri;

import com.sankuai.xm.file.util.Md5Util;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Authentication of file-server requests: the logged-in uid and a timestamp go in headers, and
 * "sign" is the HMAC-SHA256 (key: the user's token) of "path\nuid\ntimestamp".
 */
public class AuthHelper {
    private static volatile long uid;
    private static volatile String token = "";

    public static void setUidAndToken(long userId, String userToken) {
        uid = userId;
        // A null token is stored as "", so sign never receives a null key.
        token = userToken == null ? "" : userToken;
    }

    public static String getAuthInfo(Object extra) {
        return "uid=" + uid;
    }

    public static Map<String, String> getHeaders(Object extra) {
        Map<String, String> headers = new HashMap<>();
        headers.put("au", String.valueOf(uid));
        headers.put("ts", String.valueOf(System.currentTimeMillis()));
        return headers;
    }

    public static Map<String, String> signHeaders(String url, Map<String, String> headers) {
        Map<String, String> signed = new HashMap<>(headers);
        String path = Uri.parse(url).getPath();
        signed.put("sign", sign(path + "\n" + headers.get("au") + "\n" + headers.get("ts"), token));
        return signed;
    }

    static String sign(String text, String key) {
        try {
            Charset utf8 = Charset.forName("UTF-8");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.isEmpty() ? new byte[1] : key.getBytes(utf8), "HmacSHA256"));
            return Md5Util.toHex(mac.doFinal(text.getBytes(utf8)));
        } catch (Exception e) {
            return "";
        }
    }
}
