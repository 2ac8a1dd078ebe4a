/*
 * Response type that adds one text value to the fields of BaseResponse.
 */
package com.meituan.passport.pojo.response;

import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ResponseText extends BaseResponse {
    public String text;
}
