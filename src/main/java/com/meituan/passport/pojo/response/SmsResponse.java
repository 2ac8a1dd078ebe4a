package com.meituan.passport.pojo.response;

/**
 * The verification service sent an SMS code for a request code.
 */
public class SmsResponse {
    public String requestCode;
}
