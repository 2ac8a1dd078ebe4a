/*
 * Runs a mobile login or sign-up in two stages around a Yoda view. doRequest lazily creates that
 * view, shows a loading message and loads the URL from the request's Yoda config; the view gets
 * this presenter as its callback, so its result comes back through onSuccess or onFailure.
 * onSuccess builds a chain of resume handlers, wraps the function from MobileLoginFunc in an
 * observable and runs it through RequestBuilder. requestMobileLogin makes the API call from the
 * request parameters and the response text. The inherited request and the lazily created
 * yodaHandler are the state these steps share.
 */
package com.meituan.passport.service;

import android.support.annotation.RestrictTo;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.R;
import com.meituan.passport.converter.RequestBuilder;
import com.meituan.passport.converter.RequestCallback;
import com.meituan.passport.exception.PassportException;
import com.meituan.passport.exception.monitor.ExceptionMonitor;
import com.meituan.passport.handler.HandlerManager;
import com.meituan.passport.handler.resume.IdentityVerificationHandler;
import com.meituan.passport.handler.resume.ResumeHandler;
import com.meituan.passport.handler.resume.ShareLoginHandler;
import com.meituan.passport.handler.resume.YodaConfirmHandler;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.MobileLoginRequest;
import com.meituan.passport.pojo.request.YodaInfo;
import com.meituan.passport.pojo.response.BaseResponse;
import com.meituan.passport.pojo.response.ResponseText;
import com.meituan.passport.successcallback.SuccessCallback;
import com.meituan.passport.utils.AccountApiProvider;
import com.meituan.passport.utils.RxUtils;
import com.meituan.passport.yoda.Yoda;

import rx.Observable;
import rx.functions.Func2;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class MobileLoginPresenter extends BaseRequestPresenter<MobileLoginRequest, User> implements Yoda.YodaCallback {
    /**
     * Created on the first doRequest and reused afterwards; it stays null while Yoda.create
     * returns null.
     */
    private Yoda.YodaView yodaHandler;

    @Override
    protected void doRequest() {
        if (yodaHandler == null) {
            initYoda();
            // If no view could be created, the request quietly does nothing: no loading message
            // and no URL load.
            if (yodaHandler == null) {
                return;
            }
        }
        // action type 3 is sign-up
        yodaHandler.showLoading(request.actionType == 3 ? R.string.passport_signup_loading : R.string.passport_login_loading);
        yodaHandler.loadUrl(request.yodaConfig.getUrl());
    }

    private void initYoda() {
        YodaInfo yodaInfo = request.getYodaInfo();
        yodaHandler = (Yoda.YodaView) Yoda.create(getActivity(), yodaInfo, 2);
        if (yodaHandler != null) {
            // Registering this presenter routes the view's outcome to onSuccess or onFailure
            // below.
            yodaHandler.setCallback(this);
        }
    }

    @Override
    public boolean onFailure(PassportException e) {
        // With no exception callback set this returns true; otherwise the callback's handleError
        // result, called with false, decides.
        return getExceptionCallback() == null ||
                getExceptionCallback().handleError(e, false);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(BaseResponse response) {
        RequestCallback<User> callback = getCallback();
        FragmentActivity activity = getActivity();
        // Only ResponseText responses go on, which the cast in requestMobileLogin relies on.
        if (activity == null || response == null || !(response instanceof ResponseText)) {
            return;
        }
        if (callback == null) {
            // Without a caller-supplied callback, a default SuccessCallback is built from the
            // activity and response code.
            callback = new SuccessCallback(activity, response.code);
        }
        // prepare runs before the request's values are read by get and phone below.
        request.prepare();
        // When needIdentifyConfirm is present, the verification handler also gets the phone number
        // and country code; otherwise it gets only the activity.
        IdentityVerificationHandler verify = request.get("needIdentifyConfirm") != null ?
                new IdentityVerificationHandler(activity, request.phone.getPhone()
                        .number, request.phone.getPhone().countryCode) : new IdentityVerificationHandler(activity);
        // Handlers are added in this order: share login, Yoda confirm, then identity verification.
        ResumeHandler resumeHandler = (ResumeHandler) HandlerManager.chainFactory
                .newChain()
                .add(new ShareLoginHandler(activity, request.phone.getPhone().number))
                .add(new YodaConfirmHandler(activity))
                .add(verify)
                .build();
        Func2 func = MobileLoginFunc.create(this, response);
        Observable observable = RxUtils.createObservable(func);
        // A response code of 3 selects the sign-up monitor flag and loading text, matching
        // actionType 3 in doRequest.
        RequestBuilder.create()
                .setResumeHandler(resumeHandler)
                .setErrorHandler(createExceptionHandler(activity))
                .setFragmentManager(activity.getSupportFragmentManager())
                .setObservable(observable)
                .setCallback(callback)
                .setMonitor(ExceptionMonitor.create(response.code == 3))
                .setLoadingText(response.code == 3 ? R.string.passport_signup_loading : R.string.passport_login_loading)
                .execute();
    }

    Observable requestMobileLogin(BaseResponse response, String param, String from) {
        // Casts to ResponseText and sends its text together with the request parameters, param and
        // from.
        return AccountApiProvider.getApi().mobileLoginv3(request.getParams(), ((ResponseText) response).text, param,
                from);
    }
}
