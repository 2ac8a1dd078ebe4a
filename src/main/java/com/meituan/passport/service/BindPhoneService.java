/*
 * Sends the bind-phone call with the request's prepared parameters and the device id and
 * fingerprint, and shows the login loading text while it runs. Results go to the presenter's
 * callback, and errors go to a handler made for the activity.
 */
package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.R;
import com.meituan.passport.converter.RequestBuilder;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.RequestParams;
import com.meituan.passport.utils.AccountApiProvider;
import com.meituan.passport.utils.RxUtils;

/**
 * Binds a phone number (checked with its SMS code) to the account of a login ticket, which ends
 * that login.
 */
public class BindPhoneService extends BaseRequestPresenter<RequestParams, User> {
    @Override
    protected void doRequest() {
        // With the activity gone, nothing is sent and no callback fires.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // request.getParams() returns the map filled by the last prepare(), so prepare must have
        // run before this request is built.
        RequestBuilder.create()
                .setErrorHandler(createExceptionHandler(activity))
                .setFragmentManager(activity.getSupportFragmentManager())
                .setObservable(RxUtils.createObservable((uuid, fingerprint) ->
                        AccountApiProvider.getApi().bindPhone(request.getParams(), uuid, fingerprint)))
                .setCallback(getCallback())
                .setLoadingText(R.string.passport_login_loading)
                .execute();
    }
}
