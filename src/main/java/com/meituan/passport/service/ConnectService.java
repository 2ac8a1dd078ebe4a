/*
 * Sends a third-party OAuth result to the connect API to sign the user in. It reads type, token
 * and openid from the request's OAuth result and adds a third-party app id when the OAuth hook
 * supplies one. ConnectFunc wraps the connect call in an observable. RequestBuilder then runs it
 * with a resume handler chain, the presenter's error handler and callback, and a monitor tag.
 */
package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.passport.converter.RequestBuilder;
import com.meituan.passport.exception.monitor.MonitorInfo;
import com.meituan.passport.handler.BaseHandler;
import com.meituan.passport.handler.resume.BindPhoneResumeHandler;
import com.meituan.passport.handler.resume.IdentityVerificationHandler;
import com.meituan.passport.handler.resume.ResumeHandler;
import com.meituan.passport.handler.resume.ShareLoginHandler;
import com.meituan.passport.handler.resume.YodaConfirmHandler;
import com.meituan.passport.plugins.PassportPlugins;
import com.meituan.passport.pojo.OAuthResult;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.OAuthParams;
import com.meituan.passport.utils.RxUtils;

import java.util.HashMap;
import java.util.Map;

public class ConnectService extends BaseRequestPresenter<OAuthParams<OAuthResult>, User> {


    @Override
    protected void doRequest() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Read once here and fixed into ConnectFunc, so later changes in the hook do not affect
        // this request.
        boolean buildQuickLoginAvailable = PassportPlugins.getInstance().getOAuthHook().isQuickLoginAvailable();

        // Resume handlers are added in this order and built into one chain that RequestBuilder
        // receives.
        ResumeHandler resumeHandler = (ResumeHandler) BaseHandler.Builder.create()
            .add(new ShareLoginHandler(activity, ""))
            .add(new YodaConfirmHandler(activity))
            .add(new IdentityVerificationHandler(activity))
            .add(new BindPhoneResumeHandler(activity))
            .build();
        OAuthResult result = request.oauthResult.get();
        Map<String, String> map = new HashMap<>();
        map.put("type", result.type);
        map.put("token", result.token);
        map.put("openid", result.openid);
        String thirdAppId = PassportPlugins.getInstance().getOAuthHook().getThirdAppId();
        // A null or empty app id is left out of the map instead of being sent blank.
        if (!TextUtils.isEmpty(thirdAppId)) {
            map.put("thirdAppId", thirdAppId);
        }
        rx.Observable observable = RxUtils.createObservable(ConnectFunc.of(map, buildQuickLoginAvailable));
        RequestBuilder.create().setResumeHandler(resumeHandler)
            .setErrorHandler(createExceptionHandler(activity))
            .setFragmentManager(activity.getSupportFragmentManager())
            .setObservable(observable)
            .setCallback(getCallback())
            .setMonitor(MonitorInfo.of(300))
            .execute();
    }
}
