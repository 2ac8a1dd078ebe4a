package com.meituan.passport.pojo.response;

/**
 * The answer to "send an SMS code": the request code that the dynamic login sends back with the
 * typed code.
 */
public class SmsCodeResult {
    public String requestCode;
}
