package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.UserCenter;
import com.meituan.passport.converter.RequestBuilder;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.RequestParams;

import rx.Observable;

/**
 * A request of the account pages (name, password, bound accounts, bound phone; also the carrier
 * login): sent with the logged-in user's token, with the progress dialog and the error
 * dialog/toast of the screen.
 */
public class AccountRequestService<T extends RequestParams, R> extends BaseRequestPresenter<T, R> {

    public interface AccountCall<T, R> {
        Observable<? extends R> call(String token, T request);
    }

    private final AccountCall<T, R> call;

    public AccountRequestService(AccountCall<T, R> call) {
        this.call = call;
    }

    @Override
    protected void doRequest() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        User user = UserCenter.getInstance(activity).getUser();
        RequestBuilder.create()
                .setErrorHandler(createExceptionHandler(activity))
                .setFragmentManager(activity.getSupportFragmentManager())
                .setObservable(call.call(user == null ? "" : user.token, request))
                .setCallback(getCallback())
                .execute();
    }
}
