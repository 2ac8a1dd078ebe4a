/*
 * OnSubscribe behind createObservable. Each subscriber, with the arguments fixed at creation, goes
 * to subscribeUserLock, which builds the dialog Observable and relays its materialized
 * notifications.
 */
package com.meituan.passport;

final class UserLockSubscribe implements rx.Observable.OnSubscribe {
    private final UserLockManager manager;
    private final UserLockManager.UserLockArgs args;

    private UserLockSubscribe(UserLockManager manager, UserLockManager.UserLockArgs args) {
        this.manager = manager;
        this.args = args;
    }

    public static rx.Observable.OnSubscribe create(UserLockManager manager, UserLockManager.UserLockArgs args) {
        return new UserLockSubscribe(manager, args);
    }

    @Override
    public void call(Object o) {
        manager.subscribeUserLock(args, (rx.Subscriber) o);
    }
}
