/*
 * Shows a lock dialog and reports its outcome as one String. showUserLock returns a cold
 * Observable. Each subscription to it subscribes to resultObservable first and then pushes its
 * arguments into loginSubject. concatMap turns each arguments object, one at a time, into a dialog
 * Observable, which adds the dialog fragment and emits its materialized outcome. The result stream
 * takes the first outcome and maps it to a token, to the mark string on completion, or to an
 * error.
 */
package com.meituan.passport;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.RestrictTo;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.dialogs.UserLockDialogFragment;

import java.lang.ref.WeakReference;

import rx.Notification;
import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class UserLockManager {
    private final rx.subjects.PublishSubject<UserLockArgs> loginSubject = rx.subjects.PublishSubject.create();
    /**
     * share lets concurrent subscribers use one concatMap chain, and take(1) ends each subscriber
     * after its first outcome.
     */
    private final Observable<String> resultObservable =
            loginSubject.concatMap(UserLockFunc.create(this)).share().take(1).map(UserLockResultFunc.getInstance());

    private static UserLockManager instance;

    public static synchronized UserLockManager getInstance() {
        if (instance == null) {
            instance = new UserLockManager();
        }
        return instance;
    }

    private UserLockManager() {
    }

    Observable createObservable(UserLockArgs userLockArgs) {
        return Observable.create(UserLockSubscribe.create(this, userLockArgs));
    }

    void subscribeUserLock(final UserLockArgs args, Subscriber subscriber) {
        final Observable<Notification<String>> obs = buildDialogObservable(args);
        Action1 nextAction = NextAction.create(subscriber);
        Action1 errorAction = ErrorAction.create(subscriber);
        // The inner subscription is added to the subscriber, so unsubscribing also drops the
        // dialog result.
        subscriber.add(obs.subscribe(nextAction, errorAction, DoneAction.create(subscriber)));
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public Observable<String> showUserLock(int errorCode, String message, String username, Activity activity) {
        final UserLockArgs args = new UserLockArgs(errorCode, message, username, activity);
        return Observable.create(UserLockShowSubscribe.create(this, args));
    }

    void subscribeLoginResult(UserLockArgs args, Subscriber subscriber) {
        Observable<String> obs = resultObservable;
        Action1 nextAction = NextValueAction.create(subscriber);
        Action1 errorAction = ErrorPassAction.create(subscriber);
        // Subscribing comes before pushing args because a PublishSubject does not replay; args
        // sent first would never reach this subscriber.
        subscriber.add(obs.subscribe(nextAction, errorAction, CompleteAction.create(subscriber)));
        loginSubject.onNext(args);
    }

    private Observable<Notification<String>> buildDialogObservable(UserLockArgs args) {
        final Activity activity = args.activityRef.get();
        Observable<Notification<String>> obs;
        // A collected activity yields an empty stream, with no dialog and no outcome emitted.
        if (activity == null) {
            obs = Observable.empty();
        } else if (activity instanceof FragmentActivity) {
            final UserLockDialogFragment fragment = new UserLockDialogFragment();
            final Bundle bundle = new Bundle();
            bundle.putString("username", args.username);
            bundle.putInt("code", args.code);
            bundle.putString("message", args.message);
            fragment.setArguments(bundle);
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, "userlock").commitAllowingStateLoss();
            // The dialog result's value, error or completion each becomes a Notification item, so
            // the outer stream sees them all as values.
            obs = fragment.getResultObservable().materialize().filter(UserLockSuccessFunc.getInstance());
        } else {
            // A non-FragmentActivity yields an error Notification as a value. UserLockResultFunc
            // rethrows it, so the caller's subscriber gets this IllegalArgumentException.
            obs = Observable.just(Notification.createOnError(new IllegalArgumentException("Activity not an instance of FragmentActivity")));
        }

        return obs;
    }

    static class UserLockArgs {
        final int code;
        final String message;
        final String username;
        /**
         * Held weakly so that queued arguments do not keep the activity alive.
         */
        final WeakReference<Activity> activityRef;

        UserLockArgs(int code, String message, String username, Activity activity) {
            this.code = code;
            this.message = message;
            this.username = username;
            this.activityRef = new WeakReference<>(activity);
        }
    }
}
