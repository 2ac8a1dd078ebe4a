/*
 * Runs a verification flow for mobile login. Each doRequest creates a verifier for the current
 * request, with this service as its callback. Without a request code, it first applies for one
 * through MobileApplyFunc and applyMobileLogin. The apply result returns through
 * YodaResultCallback to applyYodaResult, which copies the codes onto the request and starts the
 * verifier. The verifier's onSuccess and onFailure report to the presenter's callbacks only while
 * an activity is present.
 */
package com.meituan.passport.service;

import android.support.annotation.RestrictTo;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.passport.converter.RequestBuilder;
import com.meituan.passport.converter.RequestCallback;
import com.meituan.passport.exception.PassportException;
import com.meituan.passport.handler.BaseHandler;
import com.meituan.passport.handler.exception.CommonErrorHandler;
import com.meituan.passport.handler.exception.ErrorCodeHandler;
import com.meituan.passport.handler.exception.ErrorHandler;
import com.meituan.passport.handler.exception.YodaErrorHandler;
import com.meituan.passport.handler.resume.ResumeHandler;
import com.meituan.passport.handler.resume.YodaPageHandler;
import com.meituan.passport.pojo.YodaResult;
import com.meituan.passport.pojo.request.YodaLoginParams;
import com.meituan.passport.pojo.response.ApplyResult;
import com.meituan.passport.pojo.response.BaseResponse;
import com.meituan.passport.successcallback.YodaSuccessCallback;
import com.meituan.passport.utils.AccountApiProvider;
import com.meituan.passport.utils.LoginModeHelper;
import com.meituan.passport.utils.RxUtils;
import com.meituan.passport.yoda.Yoda;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class YodaVerifyService extends BaseRequestPresenter<YodaLoginParams, BaseResponse> implements Yoda.YodaCallback {

    private Yoda.YodaVerifier yodaHandler;
    private RequestCallback<YodaResult> yodaCallback;
    /**
     * Copied from the request in doRequest and read later by applyMobileLogin, so it reflects the
     * request that started the latest apply.
     */
    private boolean usePhoneCode;

    @Override
    public void setRequest(YodaLoginParams request) {
        super.setRequest(request);
    }


    @Override
    protected void doRequest() {
        FragmentActivity activity = getActivity();
        // Runs before the branch so both paths have a verifier, and applyYodaResult can call start
        // on it later.
        prepareYoda();
        // A missing activity also leads to the else branch, which starts the verifier directly
        // even without a request code.
        if (TextUtils.isEmpty(request.requestCode.get()) && activity != null) {
            usePhoneCode = request.usePhoneCode.get();
            int defaultAlternate = LoginModeHelper.getAlternateMode();
            int mode = LoginModeHelper.getMode(request);
            ResumeHandler yodaPageHandler = (ResumeHandler) BaseHandler.Builder.create()
                .add(new YodaPageHandler(activity))
                .build();
            // Error chain for the apply call: ErrorCodeHandler receives the listed codes, then
            // common and Yoda error handling follow, all reporting to the exception callback.
            ErrorHandler yodaExceptionHandler = (ErrorHandler) BaseHandler.Builder.create()
                .add(new ErrorCodeHandler(activity, getExceptionCallback(),
                    101012,
                    101089,
                    101090,
                    101039,
                    101040))
                .add(new CommonErrorHandler(activity, getExceptionCallback()))
                .add(new YodaErrorHandler(activity, getExceptionCallback()))
                .build();
            rx.Observable mobileLoginApplyObservable = RxUtils.createObservable(MobileApplyFunc.of(this, defaultAlternate, mode));
            // The apply result passes through YodaSuccessCallback to YodaResultCallback, which
            // sends it back to this service.
            yodaCallback = new YodaSuccessCallback(YodaResultCallback.of(this));
            RequestBuilder.create().setErrorHandler(yodaExceptionHandler)
                .setResumeHandler(yodaPageHandler)
                .setFragmentManager(activity.getSupportFragmentManager())
                .setObservable(mobileLoginApplyObservable)
                .setCallback(yodaCallback)
                .execute();
        } else {
            yodaHandler.start();
        }
    }

    /**
     * defaultAlternate and loginMode receive the values fixed in MobileApplyFunc; phone code use
     * is sent as 1 or 0.
     */
    rx.Observable applyMobileLogin(int defaultAlternate, int loginMode, String uuidInCache, String macAddressInCache) {
        return AccountApiProvider.getApi().mobileLoginApply(request.mobile.get().number,
            request.mobile.get().countryCode,
            defaultAlternate,
            loginMode,
            null,
            "",
            usePhoneCode ? 1 : 0,
            uuidInCache,
            macAddressInCache);
    }

    private void prepareYoda() {
        yodaHandler = (Yoda.YodaVerifier) Yoda.createVerifier(getActivity(), request, 1);
        yodaHandler.setCallback(this);
    }

    private void applyYodaResult(ApplyResult yodaResult) {
        FragmentActivity activity = getActivity();
        // A null result or a missing activity ends the flow quietly: the verifier is not started
        // and no callback is called.
        if (activity == null || yodaResult == null) {
            return;
        }
        request.requestCode.set(yodaResult.requestCode);
        request.responseCode = yodaResult.responseCode;
        yodaHandler.start();
    }

    @Override
    public boolean onFailure(PassportException e) {
        com.meituan.passport.converter.ErrorHandler errorHandler = getExceptionCallback();
        // The error counts as handled when there is no activity or no exception callback;
        // otherwise the callback's own answer is returned.
        return getActivity() == null || errorHandler == null || errorHandler.handleError(e, false);
    }

    @Override
    public void onSuccess(BaseResponse response) {
        RequestCallback<BaseResponse> callback = getCallback();
        // Success is dropped when the activity is gone or no callback is set.
        if (getActivity() == null || callback == null) {
            return;
        }
        callback.onSuccess(response);
    }

    static void dispatchApplyResult(YodaVerifyService service, ApplyResult result) {
        service.applyYodaResult(result);
    }
}
