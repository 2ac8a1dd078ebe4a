/*
 * Sends the SMS-code login with the request's prepared parameters plus the device id and
 * fingerprint. Before sending, it chains two resume handlers, one given the prepared mobile value
 * and one for binding a phone. These go to the request builder together with the error handler,
 * the loading text and a monitor of 200. The outcome reaches the presenter's callback.
 */
package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.R;
import com.meituan.passport.converter.RequestBuilder;
import com.meituan.passport.exception.monitor.MonitorInfo;
import com.meituan.passport.handler.BaseHandler;
import com.meituan.passport.handler.resume.BindPhoneResumeHandler;
import com.meituan.passport.handler.resume.ResumeHandler;
import com.meituan.passport.handler.resume.ShareLoginHandler;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.DynamicLoginParams;
import com.meituan.passport.utils.AccountApiProvider;
import com.meituan.passport.utils.RxUtils;

/**
 * Logs in with a phone number and the SMS code sent to it.
 */
public class DynamicLoginService extends BaseRequestPresenter<DynamicLoginParams, User> {
    @Override
    protected void doRequest() {
        FragmentActivity activity = getActivity();
        // No activity means no request and no callback.
        if (activity == null) {
            return;
        }
        // Reads the value stored under "mobile" in the prepared map, which is null if no such
        // entry was prepared. The built chain is cast to ResumeHandler, so the builder must return
        // one.
        ResumeHandler resumeHandler = (ResumeHandler) BaseHandler.Builder.create()
                .add(new ShareLoginHandler(activity, request.getParams().get("mobile")))
                .add(new BindPhoneResumeHandler(activity))
                .build();
        RequestBuilder.create().setResumeHandler(resumeHandler)
                .setErrorHandler(createExceptionHandler(activity))
                .setFragmentManager(activity.getSupportFragmentManager())
                .setObservable(RxUtils.createObservable((uuid, fingerprint) ->
                        AccountApiProvider.getApi().dynamicLogin(request.getParams(), uuid, fingerprint)))
                .setCallback(getCallback())
                .setMonitor(MonitorInfo.of(200))
                .setLoadingText(R.string.passport_login_loading)
                .execute();
    }
}
