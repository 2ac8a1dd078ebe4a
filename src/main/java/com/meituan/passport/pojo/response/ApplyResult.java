package com.meituan.passport.pojo.response;

/**
 * The answer to a phone-login application: the codes the verification step goes on with.
 */
public class ApplyResult {
    public String requestCode;
    public String responseCode;
}
