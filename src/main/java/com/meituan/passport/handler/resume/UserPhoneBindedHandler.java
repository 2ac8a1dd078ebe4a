/*
 * Handles PassportException code 101055 by showing UserPhoneBindedErrorFragment with the
 * exception's message. The caller's BindPhoneCallback then turns the fragment's Integer result
 * stream into the User stream that continues the chain. With no callback, or for any other code,
 * the error passes on unchanged.
 */
package com.meituan.passport.handler.resume;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.dialogs.UserPhoneBindedErrorFragment;
import com.meituan.passport.exception.PassportException;
import com.meituan.passport.pojo.User;

public class UserPhoneBindedHandler extends ResumeHandler<User> {

    private BindPhoneCallback callback;

    public interface BindPhoneCallback {
        rx.Observable<User> onBindResult(rx.Observable<Integer> source);
    }

    public UserPhoneBindedHandler(FragmentActivity activity, BindPhoneCallback callback) {
        super(activity);
        this.callback = callback;
    }

    @Override
    public rx.Observable<User> handleException(PassportException e, FragmentActivity activity) {
        if (e.code == 101055 && callback != null) {
            return callback.onBindResult(UserPhoneBindedErrorFragment.show(e.getMessage(), activity));
        }
        return rx.Observable.error(e);
    }
}
