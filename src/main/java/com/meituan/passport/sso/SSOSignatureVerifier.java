/*
 * Decides whether another package is accepted as an SSO peer. The app's own package is always
 * accepted. For any other package, the first signing certificate is read, its bytes are turned
 * into a String, and that String is MD5-hashed to hex and looked up in a fixed list. If the
 * package is not in the list, it is still accepted when its certificate bytes equal those of this
 * app's own certificate.
 */
package com.meituan.passport.sso;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

/**
 * 签名校验
 *
 */
 class SSOSignatureVerifier {

    /**
     * Compared with md5Hex output in isTrustedPackage.
     */
    private static final List<String> TRUSTED_SIGNATURES = Arrays.asList(
            "69898dff4a7be36cf36a49cf9970d19a",
            "e5c418104f3e3e404b254ebcd484bc8a",
            "c5004af5f0b10acbcb031e9e61df2fd8",
            "13cb523eec4f0d180fac9eb718c7fecb");

    @SuppressLint("PackageManagerGetSignatures")
    static byte[] getSignature(Context context, String packageName) {
        // Stays null if the package is not installed or none of its signatures yields bytes.
        byte[] signature = null;
        try {
            PackageInfo mPackageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            // The first certificate with non-null bytes wins, so later certificates are never
            // considered.
            for (int i = 0, count = mPackageInfo.signatures.length; i < count; i++) {
                byte[] signatureArray = mPackageInfo.signatures[i].toByteArray();
                if (null != signatureArray) {
                    signature = signatureArray;
                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return signature;
    }

    public static boolean isTrustedPackage(Context context, String packageName) {
        boolean back = false;
        if (!TextUtils.isEmpty(packageName)) {
            if (TextUtils.equals(packageName, context.getPackageName())) {
                back = true;
            } else {
                try {
                    // A null signature makes new String throw a NullPointerException, which the
                    // catch below turns into false.
                    String signature = md5Hex(new String(SSOSignatureVerifier.getSignature(context, packageName)));
                    back = TRUSTED_SIGNATURES.contains(signature);
                    // Fallback for packages missing from the list: a byte-for-byte match with this
                    // app's own first certificate.
                    if (!back && !TextUtils.isEmpty(signature)) {
                        byte[] curSign = SSOSignatureVerifier.getSignature(context, context.getPackageName());
                        back = Arrays.equals(SSOSignatureVerifier.getSignature(context, packageName), curSign);
                    }
                } catch (Exception e) {
                    // Any failure while reading or hashing counts as not accepted.
                    back = false;
                }
            }
        }
        return back;
    }

    static String md5Hex(String s) {
        if (TextUtils.isEmpty(s)) {
            // Empty input gives an empty string, while a missing MD5 or UTF-8 provider gives null.
            return "";
        }
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            Log.d("Passport", e.getMessage(), e);
            return null;
        }
        StringBuilder hex = new StringBuilder(2 * hash.length);
        byte[] b = hash;
        int len = b.length;
        for (int res = 0; res < len; ++res) {
            byte aB = b[res];
            // Masking with 255 turns the signed byte into 0 to 255, and single-digit values get a
            // leading zero, so 0x0A becomes "0a" and -1 becomes "ff", keeping every byte two
            // characters wide.
            if ((aB & 255) < 16) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(aB & 255));
        }
        return hex.toString();
    }
}
