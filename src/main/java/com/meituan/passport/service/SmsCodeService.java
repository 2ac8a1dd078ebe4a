/*
 * Sends an SMS code request for one phone number. doRequest adds the scene to the request's own
 * params map, then hands RequestBuilder an error handler, the activity's fragment manager, a
 * loading text and the presenter's callback. The device id and fingerprint are filled in each time
 * the request is subscribed.
 */
package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.R;
import com.meituan.passport.converter.RequestBuilder;
import com.meituan.passport.pojo.request.SmsCodeParams;
import com.meituan.passport.pojo.response.SmsCodeResult;
import com.meituan.passport.utils.AccountApiProvider;
import com.meituan.passport.utils.RxUtils;

/**
 * Asks the server to send a login code (or, for binding, a bind code) to a phone by SMS.
 */
public class SmsCodeService extends BaseRequestPresenter<SmsCodeParams, SmsCodeResult> {
    /**
     * Fixed at construction, so every request this instance sends uses the same scene.
     */
    private final boolean forBinding;

    public SmsCodeService(boolean forBinding) {
        this.forBinding = forBinding;
    }

    @Override
    protected void doRequest() {
        FragmentActivity activity = getActivity();
        // Without a host activity there is no fragment manager or error handler, so nothing is
        // sent and the callback is never called.
        if (activity == null) {
            return;
        }
        // Written into the same map that is sent, so it replaces any scene set before; for
        // example, forBinding true sends scene=bind.
        request.getParams().put("scene", forBinding ? "bind" : "login");
        RequestBuilder.create()
                .setErrorHandler(createExceptionHandler(activity))
                .setFragmentManager(activity.getSupportFragmentManager())
                .setObservable(RxUtils.createObservable((uuid, fingerprint) ->
                        AccountApiProvider.getApi().sendSmsCode(request.getParams(), uuid, fingerprint)))
                .setCallback(getCallback())
                .setLoadingText(R.string.passport_sending_code)
                .execute();
    }
}
