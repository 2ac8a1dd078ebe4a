package com.meituan.passport.handler.exception;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.exception.PassportException;
import com.meituan.passport.handler.ChainHandler;

import java.lang.ref.WeakReference;

/**
 * A link of the chain that tells the user about a failed request. The caller's callback is asked
 * first; when it does not handle the error, this link shows it.
 */
public abstract class ErrorHandler extends ChainHandler<ErrorHandler> {
    private final WeakReference<FragmentActivity> activityRef;
    private final com.meituan.passport.converter.ErrorHandler callback;

    public ErrorHandler(FragmentActivity activity, com.meituan.passport.converter.ErrorHandler callback) {
        this.activityRef = new WeakReference<>(activity);
        this.callback = callback;
    }

    /**
     * Returns null when this chain took the error, else the error itself.
     */
    public Throwable handle(Throwable e) {
        if (accept(e)) {
            PassportException passportException = e instanceof PassportException ? (PassportException) e
                    : new PassportException(e.getMessage(), -1, "");
            if (callback == null || !callback.handleError(passportException, false)) {
                FragmentActivity activity = activityRef.get();
                if (activity != null && !activity.isFinishing()) {
                    show(activity, passportException);
                }
            }
            return null;
        }
        return getNext() == null ? e : getNext().handle(e);
    }

    protected abstract boolean accept(Throwable e);

    protected abstract void show(FragmentActivity activity, PassportException e);
}
