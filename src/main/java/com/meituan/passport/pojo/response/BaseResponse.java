package com.meituan.passport.pojo.response;

/**
 * An answer after security verification; code tells what was done (3 is a sign-up).
 */
public class BaseResponse {
    public int code;
}
