/*
 * Ties a request to a fragment's button: onClick sends it only while the fragment is added, and
 * subclasses supply sendRequest. The fragment and the request must be set before a click, and the
 * success and error callbacks are optional. createSuccessHandler and createErrorHandler wrap those
 * callbacks in the forms the request layer takes.
 */
package com.meituan.passport.service;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.meituan.passport.clickaction.ClickAction;
import com.meituan.passport.converter.ErrorHandler;
import com.meituan.passport.handler.exception.ErrorToastHandler;
import com.meituan.passport.pojo.request.RequestParams;

/**
 * A request bound to a button of a screen: a tap sends it (sendRequest), its result goes to the
 * success callback and its error to the error callback, which may leave the rest to a toast.
 */
public abstract class RequestCallback<P extends RequestParams, R> implements ClickAction {
    private Fragment fragment;
    private P request;
    private SuccessCallback<R> successCallback;
    private ErrorHandler errorCallback;

    public interface SuccessCallback<R> {
        void onSuccess(R result);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setRequest(P request) {
        this.request = request;
    }

    public P getRequest() {
        return request;
    }

    public void setSuccessCallback(SuccessCallback<R> successCallback) {
        this.successCallback = successCallback;
    }

    public void setErrorCallback(ErrorHandler errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * Throws NullPointerException if setFragment was never called, and returns null once the
     * fragment is detached from its activity.
     */
    public FragmentActivity getHostActivity() {
        return fragment.getActivity();
    }

    @Override
    public void onClick(View v) {
        // A tap on a fragment that is not added to an activity is dropped silently.
        if (fragment != null && fragment.isAdded()) {
            sendRequest();
        }
    }

    public abstract void sendRequest();

    /**
     * successCallback is read when a result arrives, not when this handler is made, so a callback
     * set later still takes effect. With none set, the result is ignored.
     */
    protected com.meituan.passport.converter.RequestCallback<R> createSuccessHandler(P request) {
        return result -> {
            if (successCallback != null) {
                successCallback.onSuccess(result);
            }
        };
    }

    protected com.meituan.passport.handler.exception.ErrorHandler createErrorHandler() {
        // Built with the host activity, so the fragment must be attached when this is called;
        // errorCallback is passed as is, even when it is null.
        return new ErrorToastHandler(getHostActivity(), errorCallback);
    }
}
