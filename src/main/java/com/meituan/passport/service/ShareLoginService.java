/*
 * Logs in with the token held in the request. doRequest chains ShareLoginHandler and
 * BindPhoneResumeHandler as resume steps and builds its own error chain, with both handlers
 * reporting to the presenter's exception callback. The observable comes from ShareLoginFunc and
 * ends in shareLogin2, which sends the request token with cip and cname.
 */
package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.converter.RequestBuilder;
import com.meituan.passport.exception.monitor.MonitorInfo;
import com.meituan.passport.handler.BaseHandler;
import com.meituan.passport.handler.exception.CommonErrorHandler;
import com.meituan.passport.handler.exception.ErrorHandler;
import com.meituan.passport.handler.exception.ShareLoginErrorHandler;
import com.meituan.passport.handler.resume.BindPhoneResumeHandler;
import com.meituan.passport.handler.resume.ResumeHandler;
import com.meituan.passport.handler.resume.ShareLoginHandler;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.ShareLoginParams;
import com.meituan.passport.utils.AccountApiProvider;
import com.meituan.passport.utils.RxUtils;

public class ShareLoginService extends BaseRequestPresenter<ShareLoginParams, User> {


    @Override
    protected void doRequest() {
        FragmentActivity activity = getActivity();
        // A finishing activity is treated like a missing one, and nothing is sent.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ResumeHandler resumeHandler = (ResumeHandler) BaseHandler.Builder.create()
            .add(new ShareLoginHandler(activity, request.username.get()))
            .add(new BindPhoneResumeHandler(activity))
            .build();

        // Used in place of createExceptionHandler, with CommonErrorHandler placed first in the
        // chain and ShareLoginErrorHandler after it.
        ErrorHandler shareLoginExceptionHandler = (ErrorHandler) BaseHandler.Builder.create()
            .add(new CommonErrorHandler(activity, getExceptionCallback()))
            .add(new ShareLoginErrorHandler(activity, getExceptionCallback()))
            .build();

        rx.Observable observable = RxUtils.createObservable(ShareLoginFunc.of(this));

        RequestBuilder.create().setResumeHandler(resumeHandler)
            .setErrorHandler(shareLoginExceptionHandler)
            .setFragmentManager(activity.getSupportFragmentManager())
            .setObservable(observable)
            .setCallback(getCallback())
            .setMonitor(MonitorInfo.of(400))
            .execute();
    }

    rx.Observable shareLogin2(String cip, String cname) {
        return AccountApiProvider.getApi().shareLogin(request.token.get(), cip, cname);
    }
}
