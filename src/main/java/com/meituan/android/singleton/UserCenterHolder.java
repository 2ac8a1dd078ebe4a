/*
 * Caches nothing: each call asks UserCenter.getInstance with whatever context ContextHolder holds
 * at that moment.
 */
package com.meituan.android.singleton;

import com.meituan.passport.UserCenter;

public class UserCenterHolder {
    public static UserCenter getUserCenter() {
        return UserCenter.getInstance(ContextHolder.getContext());
    }
}
