package com.meituan.passport.service;

import com.meituan.passport.converter.RequestCallback;
import com.meituan.passport.pojo.response.ApplyResult;

/**
 * Request callback that forwards a successful result, cast to ApplyResult, to
 * YodaVerifyService.dispatchApplyResult, which stores its codes on the request and starts the
 * verifier.
 */
final class YodaResultCallback implements RequestCallback {
    private final YodaVerifyService service;

    private YodaResultCallback(YodaVerifyService service) {
        this.service = service;
    }

    public static RequestCallback of(YodaVerifyService service) {
        return new YodaResultCallback(service);
    }

    @Override
    public void onSuccess(Object o) {
        YodaVerifyService.dispatchApplyResult(service, (ApplyResult) o);
    }
}
