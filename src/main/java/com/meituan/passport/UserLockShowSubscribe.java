/*
 * OnSubscribe behind showUserLock. Each subscriber, with the arguments fixed at creation, is
 * handed to subscribeLoginResult, which subscribes it to the shared result stream and then queues
 * the dialog.
 */
package com.meituan.passport;

final class UserLockShowSubscribe implements rx.Observable.OnSubscribe {
    private final UserLockManager manager;
    private final UserLockManager.UserLockArgs args;

    private UserLockShowSubscribe(UserLockManager manager, UserLockManager.UserLockArgs args) {
        this.manager = manager;
        this.args = args;
    }

    public static rx.Observable.OnSubscribe create(UserLockManager manager, UserLockManager.UserLockArgs args) {
        return new UserLockShowSubscribe(manager, args);
    }

    @Override
    public void call(Object o) {
        manager.subscribeLoginResult(args, (rx.Subscriber) o);
    }
}
