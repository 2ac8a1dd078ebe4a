package com.meituan.passport.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.UserCenter;
import com.meituan.passport.converter.RequestBuilder;
import com.meituan.passport.converter.RequestCallback;
import com.meituan.passport.handler.HandlerManager;
import com.meituan.passport.handler.exception.ErrorDialogHandler;
import com.meituan.passport.handler.exception.ErrorHandler;
import com.meituan.passport.handler.exception.ErrorToastHandler;
import com.meituan.passport.pojo.BaseResult;
import com.meituan.passport.pojo.Mobile;
import com.meituan.passport.pojo.Result;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.YodaCodeInfo;

import rx.Observable;

/**
 * The requests of the phone change that follow the SMS: verifying the code the user typed, then
 * binding the new phone. Failures show the screen's error dialog or toast.
 */
public class VerifyRequester {

    /**
     * The verification service checks the SMS code of the request code; its response code goes to
     * the callback.
     */
    public static void verifyCode(RequestCallback<BaseResult<YodaCodeInfo>> callback, Fragment fragment, String number,
                                  String countryCode, String requestCode, String code) {
        send(fragment, AccountApiProvider.getApi().verifyCode(requestCode, code).map(info -> {
            BaseResult<YodaCodeInfo> result = new BaseResult<>();
            result.data = info;
            return result;
        }), callback);
    }

    /**
     * Binds the new phone to the logged-in account; the answer carries the account's new token.
     */
    public static void rebindMobile(RequestCallback<Result> callback, Fragment fragment, Mobile mobile,
                                    String requestCode, String responseCode, String ticket) {
        FragmentActivity activity = fragment.getActivity();
        User user = activity == null ? null : UserCenter.getInstance(activity).getUser();
        send(fragment, AccountApiProvider.getApi().rebindMobile(user == null ? "" : user.token, mobile.number,
                mobile.countryCode, requestCode, responseCode, ticket), callback);
    }

    private static <T> void send(Fragment fragment, Observable<T> observable, RequestCallback<T> callback) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null || !fragment.isAdded()) {
            return;
        }
        ErrorHandler errorHandler = (ErrorHandler) HandlerManager.chainFactory.newChain()
                .add(new ErrorDialogHandler(activity, null))
                .add(new ErrorToastHandler(activity, null))
                .build();
        RequestBuilder.create()
                .setErrorHandler(errorHandler)
                .setFragmentManager(fragment.getChildFragmentManager())
                .setObservable(observable)
                .setCallback(callback)
                .execute();
    }
}
