package com.meituan.passport.service;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.clickaction.ClickAction;
import com.meituan.passport.converter.ErrorHandler;
import com.meituan.passport.converter.RequestCallback;
import com.meituan.passport.pojo.request.RequestParams;

/**
 * One kind of passport request with its parameters, host screen and callbacks; tapping the button
 * it is bound to submits it.
 */
public interface ServiceRequest<T extends RequestParams, R> extends ClickAction {
    void setActivity(FragmentActivity activity);

    void setFragment(Fragment fragment);

    void setRequest(T request);

    void submit();

    void setCallback(RequestCallback<R> callback);

    void setExceptionCallback(ErrorHandler exceptionCallback);
}
