/*
 * Completes a login for either a fragment or an activity host. The constructor used decides which
 * weak reference is set and which login type UserCenter receives.
 */
package com.meituan.passport.successcallback;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.UserCenter;
import com.meituan.passport.converter.RequestCallback;
import com.meituan.passport.pojo.User;

import java.lang.ref.WeakReference;

/**
 * Ends a login: the user becomes the app's current user and the login screen closes with
 * RESULT_OK.
 */
public class SuccessCallback implements RequestCallback<User> {
    private WeakReference<Fragment> fragmentRef;
    private WeakReference<FragmentActivity> activityRef;
    /**
     * 200 with the fragment constructor; the activity constructor replaces it with 600 or 500.
     */
    private int loginType = 200;

    public SuccessCallback(Fragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    /**
     * code 3: the phone number was just signed up.
     */
    public SuccessCallback(FragmentActivity activity, int code) {
        activityRef = new WeakReference<>(activity);
        // For example, code 3 gives 600 and any other code, such as 1, gives 500.
        loginType = code == 3 ? 600 : 500;
    }

    @Override
    public void onSuccess(User user) {
        // With the activity constructor fragmentRef is null, so null is passed and the activity
        // reference is used instead.
        onSuccess(user, fragmentRef == null ? null : fragmentRef.get());
    }

    protected void onSuccess(User user, Fragment fragment) {
        // A live fragment takes priority over activityRef. A fragment with no activity gives null
        // here, and the method ends.
        FragmentActivity activity = fragment != null ? fragment.getActivity() : activityRef == null ? null : activityRef.get();
        if (activity == null || user == null) {
            return;
        }
        UserCenter.getInstance(activity).setUser(user, loginType);
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
