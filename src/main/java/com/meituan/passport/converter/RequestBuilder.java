/*
 * A request is set up through the chained setters and started with execute, which needs
 * setObservable first and uses the FragmentManager for the progress dialog. Inside execute, the
 * source is first wrapped by the resume handler when one is set. Its events are then observed on
 * the main thread, where the dialog is closed and the monitor, callback or error handler is told.
 */
package com.meituan.passport.converter;

import android.support.annotation.StringRes;
import android.support.v4.app.FragmentManager;

import com.meituan.passport.R;
import com.meituan.passport.dialogs.ProgressDialogFragment;
import com.meituan.passport.exception.monitor.MonitorInfo;
import com.meituan.passport.handler.exception.ErrorHandler;
import com.meituan.passport.handler.resume.ResumeHandler;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Runs one passport request: shows the progress dialog, lets the resume handlers recover from
 * errors, and hands the result to the callback or the error to the error handlers, on the main
 * thread.
 */
public class RequestBuilder<T> {
    private ResumeHandler<T> resumeHandler;
    private ErrorHandler errorHandler;
    private FragmentManager fragmentManager;
    private Observable<T> observable;
    private RequestCallback<T> callback;
    private MonitorInfo monitor;
    @StringRes
    private int loadingText = R.string.passport_loading;

    /**
     * Returns a raw builder, so the caller's assignment fixes T without a compile-time check.
     */
    public static RequestBuilder create() {
        return new RequestBuilder();
    }

    public RequestBuilder<T> setResumeHandler(ResumeHandler<T> resumeHandler) {
        this.resumeHandler = resumeHandler;
        return this;
    }

    public RequestBuilder<T> setErrorHandler(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
        return this;
    }

    public RequestBuilder<T> setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    public RequestBuilder<T> setObservable(Observable<T> observable) {
        this.observable = observable;
        return this;
    }

    public RequestBuilder<T> setCallback(RequestCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    public RequestBuilder<T> setMonitor(MonitorInfo monitor) {
        this.monitor = monitor;
        return this;
    }

    public RequestBuilder<T> setLoadingText(@StringRes int loadingText) {
        this.loadingText = loadingText;
        return this;
    }

    public void execute() {
        // The progress dialog is shown before the subscription starts the request. It is dismissed
        // again in onNext, onError and onCompleted.
        ProgressDialogFragment.showProgress(fragmentManager, loadingText);
        // the resume handlers show dialogs and screens, so they get the error on the main thread
        Observable<T> source = resumeHandler == null ? observable
                : resumeHandler.resume(observable.observeOn(AndroidSchedulers.mainThread()));
        // observeOn is applied again here so that, when no resume handler is set, events of the
        // plain observable also arrive on the main thread.
        source.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<T>() {
            @Override
            public void onCompleted() {
                ProgressDialogFragment.dismissProgress(fragmentManager);
            }

            @Override
            public void onError(Throwable e) {
                // With no error handler set, an error only closes the dialog and reaches the
                // monitor; nothing else reports it.
                ProgressDialogFragment.dismissProgress(fragmentManager);
                if (monitor != null) {
                    monitor.onFailure(e);
                }
                if (errorHandler != null) {
                    errorHandler.handle(e);
                }
            }

            @Override
            public void onNext(T t) {
                // Each value dismisses the dialog before the monitor and the callback run, and
                // onCompleted dismisses it once more afterwards.
                ProgressDialogFragment.dismissProgress(fragmentManager);
                if (monitor != null) {
                    monitor.onSuccess();
                }
                if (callback != null) {
                    callback.onSuccess(t);
                }
            }
        });
    }
}
