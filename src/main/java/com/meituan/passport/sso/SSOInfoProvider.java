package com.meituan.passport.sso;

import android.content.Context;

import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;

/**
 * The account this app offers to the other apps of the family: the logged-in user, if any.
 */
class SSOInfoProvider {
    static SSOInfo getSSOInfo(Context context) {
        UserCenter userCenter = UserCenter.getInstance(context);
        if (!userCenter.isLogin()) {
            return null;
        }
        User user = userCenter.getUser();
        SSOInfo info = new SSOInfo();
        info.id = user.id;
        info.token = user.token;
        info.username = user.username;
        info.mobile = user.mobile;
        info.available = true;
        return info;
    }
}
