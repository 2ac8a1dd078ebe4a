/*
 * concatMap function that turns each UserLockArgs pushed into loginSubject into that manager's
 * dialog Observable, handled one at a time.
 */
package com.meituan.passport;

final class UserLockFunc implements rx.functions.Func1 {
    private final UserLockManager manager;

    private UserLockFunc(UserLockManager manager) {
        this.manager = manager;
    }

    public static rx.functions.Func1 create(UserLockManager manager) {
        return new UserLockFunc(manager);
    }

    @Override
    public Object call(Object o) {
        return manager.createObservable((UserLockManager.UserLockArgs) o);
    }
}
