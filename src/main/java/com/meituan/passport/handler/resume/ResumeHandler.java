/*
 * Base for handlers chained to rescue an RxJava stream from errors. resume wraps the source with
 * this handler's error resumption and then hands the wrapped stream to the next handler. As a
 * result, later handlers see whatever error an earlier one re-emits. handleError passes only
 * PassportException to handleException, and only while the weakly held activity is still
 * reachable; everything else goes on unchanged as an error.
 */
package com.meituan.passport.handler.resume;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.exception.PassportException;
import com.meituan.passport.handler.ChainHandler;

import java.lang.ref.WeakReference;

public abstract class ResumeHandler<T> extends ChainHandler<ResumeHandler<T>> {

    private WeakReference<FragmentActivity> activityRef;

    public ResumeHandler(FragmentActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    // Attaches this handler's error resumption, then passes the stream on to the next handler in the chain
    public final rx.Observable<T> resume(rx.Observable<T> source) {
        source = source.onErrorResumeNext(ResumeErrorFunction.create(this));
        return getNext() == null ? source : getNext().resume(source);
    }

    public rx.Observable<T> handleError(Throwable e) {
        if (e instanceof PassportException) {
            FragmentActivity activity = activityRef.get();
            if (activity != null) {
                return handleException((PassportException)e, activity);
            }
        }
        return rx.Observable.error(e);
    }

    public abstract rx.Observable<T> handleException(PassportException e, FragmentActivity activity);
}
