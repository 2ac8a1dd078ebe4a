/*
 * Requests a code for the mobile parameters in the request. doRequest reads the alternate mode,
 * the mode and the phone-code setting, wraps PeaseFunc in an observable, and runs it with a resume
 * chain that holds only YodaPageHandler. The result goes to a YodaSuccessCallback that wraps the
 * presenter's callback. requestPeaseCode builds the API call from the request's parameters.
 */
package com.meituan.passport.service;

import android.support.annotation.RestrictTo;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.PassportConfig;
import com.meituan.passport.converter.RequestBuilder;
import com.meituan.passport.converter.RequestCallback;
import com.meituan.passport.handler.BaseHandler;
import com.meituan.passport.handler.resume.ResumeHandler;
import com.meituan.passport.handler.resume.YodaPageHandler;
import com.meituan.passport.pojo.YodaResult;
import com.meituan.passport.pojo.request.MobileParams;
import com.meituan.passport.pojo.response.ApplyResult;
import com.meituan.passport.successcallback.YodaSuccessCallback;
import com.meituan.passport.utils.AccountApiProvider;
import com.meituan.passport.utils.LoginModeHelper;
import com.meituan.passport.utils.RxUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class PeaseService extends BaseRequestPresenter<MobileParams, ApplyResult> {

    /**
     * Replaced on every doRequest; it wraps whatever getCallback returns at that moment.
     */
    private RequestCallback<YodaResult> yodaCallback;

    @Override
    protected void doRequest() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // These settings are read once and fixed into PeaseFunc for this request.
        int defaultAlternate = LoginModeHelper.getAlternateMode();
        int mode = LoginModeHelper.getMode();
        boolean usePhoneCode = PassportConfig.isUsePhoneCode();
        yodaCallback = new YodaSuccessCallback(activity, getCallback());

        ResumeHandler yodaPageHandler = (ResumeHandler) BaseHandler.Builder.create()
            .add(new YodaPageHandler(activity))
            .build();
        rx.Observable peaseObservable = RxUtils.createObservable(PeaseFunc.of(this, defaultAlternate, mode, usePhoneCode));
        RequestBuilder.create().setErrorHandler(createExceptionHandler(activity))
            .setResumeHandler(yodaPageHandler)
            .setFragmentManager(activity.getSupportFragmentManager())
            .setObservable(peaseObservable)
            .setCallback(yodaCallback)
            .execute();
    }

    rx.Observable requestPeaseCode(int platformType, int scene, boolean usePhoneCode, String uuidInCache, String macAddressInCache) {
        // The phone code type is sent only when usePhoneCode is true; otherwise an empty string
        // goes in its place.
        return AccountApiProvider.getApi().peaseRequestCode(request.getParams(),
            platformType,
            scene,
            usePhoneCode ? String.valueOf(PassportConfig.getPhoneCodeType()) : "",
            0,
            uuidInCache,
            macAddressInCache);
    }
}
