package com.meituan.passport.pojo;

/**
 * The answer of a verification request: the codes of the verification that follows.
 */
public class YodaResult {
    public String requestCode;
    public String responseCode;
}
