package com.meituan.passport.pojo.request;

/**
 * A password reset; the new password is read from the screen when it is sent.
 */
public class ResetPasswordRequest extends RequestParams {
}
