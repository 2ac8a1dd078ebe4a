package com.meituan.android.common.mtguard;

import android.content.Context;
import android.net.Uri;

import com.meituan.android.common.dfingerprint.DfpCallback;
import com.meituan.android.common.dfingerprint.DfpProvider;
import com.meituan.android.common.dfingerprint.collection.utils.ValueFormatter;
import com.meituan.android.common.unionid.oneid.util.AppUtil;
import com.meituan.android.common.utils.mtguard.MTGLog.MTGuardLog;
import com.meituan.uuid.GetUUID;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The guard SDK's front: the device fingerprint (reported at start, and sent as the "siua"
 * identification), request signatures, and the AES it encrypts with.
 */
public final class MTGuard {
    private static volatile Context context;

    private MTGuard() {
    }

    /** Sets the guard up and reports the device fingerprint when the stored one is out of date. */
    public static void init(Context ctx) {
        if (ctx == null) {
            return;
        }
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        final Context app = context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                DFPManager.dfp(app, provider(app), new DfpCallback() {
                    @Override
                    public void onSuccess(String encData, long reportTime, String message) {
                        MTGuardLog.debug("dfp", message);
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        MTGuardLog.debug("dfp", code + " " + message);
                    }
                }, false);
            }
        }, "MTGuard-dfp").start();
    }

    private static DfpProvider provider(final Context context) {
        return new DfpProvider() {
            @Override
            public String getUUID() {
                return GetUUID.getInstance().getUUID(context);
            }

            @Override
            public String getChannel() {
                return AppUtil.getChannel(context);
            }
        };
    }

    /** True once the guard is set up (its checks may run). */
    public static boolean selfExceptionCheck() {
        return context != null;
    }

    /** The device identification: the encrypted device fingerprint ("dfp_1.1_..."). */
    public static byte[] userIdentification(Context ctx) {
        if (ctx == null) {
            return null;
        }
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        return DFPManager.getDfpEncData(app, provider(app), false).getBytes();
    }

    public static byte[] userIdentification() {
        return userIdentification(context);
    }

    public static byte[] encryptAES(byte[] data, byte[] key, String algorithm) {
        return aes(Cipher.ENCRYPT_MODE, data, key, algorithm);
    }

    public static byte[] decryptAES(byte[] data, byte[] key, String algorithm) {
        return aes(Cipher.DECRYPT_MODE, data, key, algorithm);
    }

    /** AES with the key zero-padded (or cut) to 16 bytes; null when it fails. */
    private static byte[] aes(int mode, byte[] data, byte[] key, String algorithm) {
        try {
            byte[] key16 = new byte[16];
            System.arraycopy(key, 0, key16, 0, Math.min(16, key.length));
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(mode, new SecretKeySpec(key16, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            MTGuardLog.error(e);
            return null;
        }
    }

    /** The URL with its signature ("mtgsig") and signing time ("mtgts") added. */
    public static String requestSignatureForBabel(String method, String url, String userAgent, String contentEncoding,
                                                  String contentType, byte[] body) {
        Map<String, String> signature = requestSignatureForBabelV4(method, url, userAgent, contentEncoding, contentType, body);
        return Uri.parse(url).buildUpon().appendQueryParameter("mtgsig", signature.get("mtgsig"))
                .appendQueryParameter("mtgts", signature.get("mtgts")).build().toString();
    }

    /** The signature headers of a request: SHA-256 over its method, URL, headers, body digest and time. */
    public static Map<String, String> requestSignatureForBabelV4(String method, String url, String userAgent,
                                                                 String contentEncoding, String contentType, byte[] body) {
        String time = String.valueOf(System.currentTimeMillis());
        String bodyDigest = ValueFormatter.digest(body == null ? "" : new String(body));
        Map<String, String> headers = new HashMap<>();
        headers.put("mtgsig", ValueFormatter.digest(method + "\n" + url + "\n" + userAgent + "\n" + contentEncoding
                + "\n" + contentType + "\n" + bodyDigest + "\n" + time));
        headers.put("mtgts", time);
        return headers;
    }
}
