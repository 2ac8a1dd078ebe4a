package com.meituan.passport.accountmerge;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.pojo.User;

import rx.Observable;

/**
 * Shows the account upgrade dialog for a freshly logged-in user; the user comes out once the
 * dialog is done.
 */
public class AccountMergeHelper {
    public static Observable<User> show(FragmentActivity activity, User user) {
        AccountMergeFragment fragment = new AccountMergeFragment();
        fragment.user = user;
        fragment.show(activity.getSupportFragmentManager(), "accountmerge");
        return fragment.userSubject.asObservable();
    }
}
