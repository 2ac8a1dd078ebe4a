/*
 * Fetches bind information for the signed-in user by sending the user token to the bind API, then
 * runs the resulting observable through RequestBuilder with the presenter's callback and error
 * handler.
 */
package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.UserCenter;
import com.meituan.passport.converter.RequestBuilder;
import com.meituan.passport.pojo.BindInfo;
import com.meituan.passport.pojo.request.RequestParams;
import com.meituan.passport.utils.AccountApiProvider;

import java.util.HashMap;
import java.util.Map;

public class BindInfoService extends BaseRequestPresenter<RequestParams, BindInfo> {
    @Override
    protected void doRequest() {
        FragmentActivity activity = getActivity();
        // Nothing is sent without a host activity, because both the user center and the fragment
        // manager come from it.
        if (activity == null) {
            return;
        }
        UserCenter userCenter = UserCenter.getInstance(activity);
        // When no user is logged in, the method returns without calling the callback at all.
        if (userCenter.isLogin()) {
            Map<String, String> params = new HashMap<>();
            params.put("token", userCenter.getUser().token);
            rx.Observable<BindInfo> observable = AccountApiProvider.getBindApi().getBindInfo(params);
            RequestBuilder.create().setErrorHandler(createExceptionHandler(activity))
                .setFragmentManager(activity.getSupportFragmentManager())
                .setObservable(observable)
                .setCallback(getCallback())
                .execute();
        }
    }
}
