/*
 * Fetches the account's base info for a ticket through RequestBuilder, using the presenter's error
 * handler and callback; nothing is sent when no activity is attached.
 */
package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.converter.RequestBuilder;
import com.meituan.passport.pojo.UserBaseInfo;
import com.meituan.passport.pojo.request.TicketParams;
import com.meituan.passport.utils.AccountApiProvider;

/**
 * Loads the nick name and avatar of the account a login ticket belongs to.
 */
public class UserBaseInfoService extends BaseRequestPresenter<TicketParams, UserBaseInfo> {
    @Override
    protected void doRequest() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // No fragment manager or loading text is given here. The ticket value is read once, when
        // the request is built.
        RequestBuilder.create()
                .setErrorHandler(createExceptionHandler(activity))
                .setObservable(AccountApiProvider.getApi().getUserBaseInfo(request.ticket.get()))
                .setCallback(getCallback())
                .execute();
    }
}
