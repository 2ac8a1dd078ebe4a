package com.meituan.passport.successcallback;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.UserCenter;
import com.meituan.passport.accountmerge.AccountMergeHelper;
import com.meituan.passport.converter.RequestCallback;
import com.meituan.passport.pojo.User;

import java.lang.ref.WeakReference;

/**
 * Ends an account login: an account that must be upgraded (merged) first shows the upgrade
 * dialog; then the user becomes current and the login screen closes with RESULT_OK.
 */
public class LoginSuccessCallback implements RequestCallback<User> {
    private final WeakReference<FragmentActivity> activityRef;

    public LoginSuccessCallback(FragmentActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onSuccess(User user) {
        FragmentActivity activity = activityRef.get();
        if (activity == null || user == null) {
            return;
        }
        if (user.needVerifyUnion != 0) {
            AccountMergeHelper.show(activity, user).subscribe(this::finishLogin);
        } else {
            finishLogin(user);
        }
    }

    private void finishLogin(User user) {
        FragmentActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        UserCenter.getInstance(activity).setUser(user, 100);
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
