/*
 * Finishes a login with another app's account from a fragment. It reports success to
 * SsoLoginTracker under the given tag, makes the user current with login type 400, and closes the
 * host activity with RESULT_OK.
 */
package com.meituan.passport.successcallback;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.UserCenter;
import com.meituan.passport.converter.RequestCallback;
import com.meituan.passport.pojo.User;
import com.meituan.passport.utils.SsoLoginTracker;

import java.lang.ref.WeakReference;

/**
 * Ends a login with another app's account.
 */
public class SsoSuccessCallback implements RequestCallback<User> {
    /**
     * Weak, so a pending request does not keep a closed screen alive; once the fragment is
     * collected, the result is dropped.
     */
    private final WeakReference<Fragment> fragmentRef;
    private final String tag;

    public SsoSuccessCallback(Fragment fragment, String tag) {
        this.fragmentRef = new WeakReference<>(fragment);
        this.tag = tag;
    }

    @Override
    public void onSuccess(User user) {
        Fragment fragment = fragmentRef.get();
        FragmentActivity activity = fragment == null ? null : fragment.getActivity();
        // A detached fragment or a null user stops here, and nothing is tracked or stored.
        if (activity == null || user == null) {
            return;
        }
        SsoLoginTracker.getInstance().onLoginSucceeded(activity, tag);
        UserCenter.getInstance(activity).setUser(user, 400);
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
