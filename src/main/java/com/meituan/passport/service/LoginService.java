/*
 * Performs account login for the current activity. doRequest chains resume handlers for follow-up
 * steps, installs LoginSuccessCallback when no callback was set, and executes the observable built
 * from LoginFunc with a loading text and a monitor tag. The package-private methods build login
 * observables from the request's parameters, with the credential type and SIM slot passed through.
 */
package com.meituan.passport.service;

import android.support.annotation.RestrictTo;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.R;
import com.meituan.passport.converter.RequestBuilder;
import com.meituan.passport.converter.RequestCallback;
import com.meituan.passport.exception.monitor.MonitorInfo;
import com.meituan.passport.handler.BaseHandler;
import com.meituan.passport.handler.resume.BindPhoneResumeHandler;
import com.meituan.passport.handler.resume.IdentityVerificationHandler;
import com.meituan.passport.handler.resume.ResumeHandler;
import com.meituan.passport.handler.resume.ShareLoginHandler;
import com.meituan.passport.handler.resume.YodaConfirmHandler;
import com.meituan.passport.handler.resume.YodaSimpleHandler;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.LoginParams;
import com.meituan.passport.successcallback.LoginSuccessCallback;
import com.meituan.passport.utils.AccountApiProvider;
import com.meituan.passport.utils.RxUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class LoginService extends BaseRequestPresenter<LoginParams, User> {


    @Override
    protected void doRequest() {
        FragmentActivity activity = getActivity();
        // Both must be present: the handler chain reads the mobile number from the request, and
        // the fragment manager comes from the activity.
        if (activity == null || request == null) {
            return;
        }
        YodaSimpleHandler.YodaSimpleRequester yodaSimpleRequester = LoginYodaRequester.of(this);
        ResumeHandler resumeHandler = (ResumeHandler) BaseHandler.Builder.create()
            .add(new YodaSimpleHandler(activity, yodaSimpleRequester))
            .add(new ShareLoginHandler(activity, request.mobile.get().number))
            .add(new YodaConfirmHandler(activity))
            .add(new IdentityVerificationHandler(activity))
            .add(new BindPhoneResumeHandler(activity))
            .build();

        // The default is stored through setCallback, so later reads of getCallback on this service
        // return it instead of null.
        RequestCallback<User> callback = getCallback();
        if (callback == null) {
            callback = new LoginSuccessCallback(activity);
            setCallback(callback);
        }

        rx.Observable observable = RxUtils.createObservable(LoginFunc.of(this));
        RequestBuilder.create().setResumeHandler(resumeHandler)
            .setErrorHandler(createExceptionHandler(activity))
            .setFragmentManager(activity.getSupportFragmentManager())
            .setObservable(observable)
            .setCallback(callback)
            .setMonitor(MonitorInfo.of(100))
            .setLoadingText(R.string.passport_login_loading)
            .execute();
    }

    rx.Observable loginWithCredentials(String cip, String cname, String credentialType, String simSlot) {
        return AccountApiProvider.getApi().loginv7(request.getParams(), cip, cname, credentialType, simSlot);
    }

    /**
     * Unlike the other two methods, this one makes no direct API call; it returns an observable
     * built from LoginByThirdPartyFunc with this service, the credential type and the SIM slot.
     */
    rx.Observable loginByThirdParty(String credentialType, String simSlot) {
        return RxUtils.createObservable(LoginByThirdPartyFunc.of(this, credentialType, simSlot));
    }

    /**
     * Same loginv7 call as loginWithCredentials, but with empty strings in place of cip and cname.
     */
    rx.Observable loginWithAccount(String credentialType, String simSlot) {
        return AccountApiProvider.getApi().loginv7(request.getParams(), "", "", credentialType, simSlot);
    }

}
