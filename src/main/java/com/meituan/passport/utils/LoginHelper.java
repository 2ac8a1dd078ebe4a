package com.meituan.passport.utils;

import android.app.Activity;

import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;

/**
 * Ends a login on a login screen: the user becomes current (with how they logged in) and the screen
 * closes with RESULT_OK.
 */
public class LoginHelper {
    public static void handleLoginSuccess(User user, Activity activity, int loginType) {
        if (user == null || activity == null) {
            return;
        }
        UserCenter.getInstance(activity).setUser(user, loginType);
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
