/*
 * Keeps the shared state of a request presenter: the request parameters, weak references to the
 * hosting activity or fragment, a success callback and an error handler, each set through a setter
 * before use. A click or a direct submit validates the request, prepares it and only then calls
 * the subclass's doRequest, so subclasses always start from prepared parameters. getActivity gives
 * subclasses a live, non-finishing activity or null. createExceptionHandler builds a chain with a
 * dialog handler followed by a toast handler, both reporting to the configured error handler.
 */
package com.meituan.passport.service;

import android.support.annotation.RestrictTo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.meituan.passport.converter.ErrorHandler;
import com.meituan.passport.converter.RequestCallback;
import com.meituan.passport.handler.HandlerManager;
import com.meituan.passport.handler.exception.ErrorDialogHandler;
import com.meituan.passport.handler.exception.ErrorToastHandler;
import com.meituan.passport.handler.exception.ExceptionHandler;
import com.meituan.passport.pojo.request.RequestParams;

import java.lang.ref.WeakReference;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class BaseRequestPresenter<T extends RequestParams, R> implements ServiceRequest<T, R> {
    protected T request;
    /**
     * Weak references keep the presenter from holding a destroyed screen in memory; when both are
     * set, activityRef takes precedence.
     */
    private WeakReference<Fragment> fragmentRef;
    private WeakReference<FragmentActivity> activityRef;
    private RequestCallback<R> callback;
    private ErrorHandler exceptionCallback;

    @Override
    public void setActivity(FragmentActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void setFragment(Fragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void setRequest(T request) {
        this.request = request;
    }

    @Override
    public void onClick(View v) {
        submit();
    }

    /**
     * setRequest must be called first; when validate returns false nothing is prepared and
     * doRequest is never reached.
     */
    @Override
    public void submit() {
        if (request.validate()) {
            request.prepare();
            doRequest();
        }
    }

    public RequestCallback<R> getCallback() {
        return callback;
    }

    @Override
    public void setCallback(RequestCallback<R> callback) {
        this.callback = callback;
    }

    public ErrorHandler getExceptionCallback() {
        return exceptionCallback;
    }

    @Override
    public void setExceptionCallback(ErrorHandler exceptionCallback) {
        this.exceptionCallback = exceptionCallback;
    }

    /**
     * Once activityRef is set the fragment is never consulted, even if the activity has since been
     * cleared. A fragment that is not added, or an activity that is finishing, also yields null,
     * so callers must check the result.
     */
    protected FragmentActivity getActivity() {
        FragmentActivity activity = null;
        if (activityRef != null) {
            activity = activityRef.get();
        } else if (fragmentRef != null) {
            Fragment ref = fragmentRef.get();
            if (ref != null && ref.isAdded()) {
                activity = ref.getActivity();
            }
        }
        return activity == null || activity.isFinishing() ? null : activity;
    }

    protected abstract void doRequest();

    /**
     * Both handlers share the same error handler; the cast relies on the chain factory building an
     * ExceptionHandler.
     */
    protected ExceptionHandler createExceptionHandler(FragmentActivity activity) {
        return (ExceptionHandler) HandlerManager.chainFactory.newChain()
                .add(new ErrorDialogHandler(activity, getExceptionCallback()))
                .add(new ErrorToastHandler(activity, getExceptionCallback()))
                .build();
    }
}
