/*
 * Factory methods return three kinds of helpers as Object, so callers cast to the type they asked
 * for. YodaView and YodaVerifier share Session, which holds the activity weakly, closes any
 * progress dialog and starts a YodaVerification with a URL or request code while acting as its
 * listener: success wraps the response code in a ResponseText, errors and cancels become
 * PassportException. YodaHandler instead asks the account API to send an SMS and reports on the
 * main thread. A callback or listener must be set before results arrive, since each result is
 * dropped while it is null.
 */
package com.meituan.passport.yoda;

import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.YodaVerification;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.passport.dialogs.ProgressDialogFragment;
import com.meituan.passport.exception.PassportException;
import com.meituan.passport.pojo.Mobile;
import com.meituan.passport.pojo.request.VerifyRequest;
import com.meituan.passport.pojo.request.YodaInfo;
import com.meituan.passport.pojo.request.YodaLoginParams;
import com.meituan.passport.pojo.response.BaseResponse;
import com.meituan.passport.pojo.response.ResponseText;
import com.meituan.passport.pojo.response.SmsResponse;
import com.meituan.passport.utils.AccountApiProvider;

import java.lang.ref.WeakReference;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The security verification of a phone login: a verification page (YodaView) or a request code
 * (YodaVerifier) is verified, and the answer (the response code as text) goes to the callback.
 */
public class Yoda {

    public interface YodaCallback {
        /**
         * True when the failure was handled.
         */
        boolean onFailure(PassportException e);

        void onSuccess(BaseResponse response);
    }

    /**
     * A null activity gives null, so callers must check before casting.
     */
    public static Object create(FragmentActivity activity, YodaInfo info, int type) {
        return activity == null ? null : new YodaView(activity);
    }

    /**
     * The SMS verification (type 1) of a request code: send() has the verification service text
     * its code to the phone.
     */
    public static Object create(FragmentActivity activity, VerifyRequest request, int type) {
        // A null activity gives null here too.
        return activity == null ? null : new YodaHandler(request);
    }

    /**
     * This factory does not check the activity; with a null one, start reaches verify, which
     * returns without starting anything.
     */
    public static Object createVerifier(FragmentActivity activity, YodaLoginParams request, int type) {
        return new YodaVerifier(activity, request);
    }

    static class Session implements YodaResponseListener {
        /**
         * Held weakly so a pending verification does not keep the activity reachable; verify and
         * showLoading return quietly once it is gone.
         */
        final WeakReference<FragmentActivity> activityRef;
        YodaCallback callback;

        Session(FragmentActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        public void setCallback(YodaCallback callback) {
            this.callback = callback;
        }

        void verify(String requestCodeOrUrl) {
            FragmentActivity activity = activityRef.get();
            // With no live activity the request is dropped and the callback is never called.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Closes the loading dialog that showLoading may have opened before the verification
            // screen starts.
            ProgressDialogFragment.dismissProgress(activity.getSupportFragmentManager());
            YodaVerification.create(activity, this).start(requestCodeOrUrl);
        }

        @Override
        public void onYodaResponse(String requestCode, String responseCode) {
            if (callback != null) {
                // Only the response code is passed on, as the text of a ResponseText; the request
                // code is dropped.
                ResponseText response = new ResponseText();
                response.text = responseCode;
                callback.onSuccess(response);
            }
        }

        @Override
        public void onError(String requestCode, Error error) {
            if (callback != null) {
                // The verification error's message and code are carried over unchanged; the return
                // value of onFailure is not read here.
                callback.onFailure(new PassportException(error.message, error.code, ""));
            }
        }

        @Override
        public void onCancel(String requestCode) {
            if (callback != null) {
                // A cancel is reported as a failure with code 2 and an empty message.
                callback.onFailure(new PassportException("", 2, ""));
            }
        }
    }

    /**
     * Verifies the page of a phone login.
     */
    public static class YodaView extends Session {
        YodaView(FragmentActivity activity) {
            super(activity);
        }

        public void showLoading(@StringRes int text) {
            FragmentActivity activity = activityRef.get();
            if (activity != null) {
                ProgressDialogFragment.showProgress(activity.getSupportFragmentManager(), text);
            }
        }

        public void loadUrl(String url) {
            verify(url);
        }
    }

    /**
     * Verifies the request code a phone-login application returned.
     */
    public static class YodaVerifier extends Session {
        private final YodaLoginParams request;

        YodaVerifier(FragmentActivity activity, YodaLoginParams request) {
            super(activity);
            this.request = request;
        }

        public void start() {
            // The request code is read through get() only when start runs, not when the verifier
            // is built.
            verify(request.requestCode.get());
        }
    }

    /**
     * What becomes of an SMS verification's code.
     */
    public interface YodaListener {
        /**
         * True when the failure was handled.
         */
        boolean onError(PassportException e);

        void onSmsSent(SmsResponse response);
    }

    /**
     * Sends the SMS code of a verification request to its phone.
     */
    public static class YodaHandler {
        private final VerifyRequest request;
        private YodaListener listener;

        YodaHandler(VerifyRequest request) {
            this.request = request;
        }

        public void setListener(YodaListener listener) {
            this.listener = listener;
        }

        public void send() {
            // Both the phone and the request code are read when send runs, from the request given
            // at creation.
            Mobile mobile = request.mobile.get();
            AccountApiProvider.getApi().sendVerifySms(request.requestCode.get(), mobile.number, mobile.countryCode)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        if (listener != null) {
                            listener.onSmsSent(response);
                        }
                    }, error -> {
                        if (listener != null) {
                            // Errors that are already PassportException pass through; anything
                            // else is wrapped with code -1 and its message.
                            listener.onError(error instanceof PassportException ? (PassportException) error
                                    : new PassportException(error.getMessage(), -1, ""));
                        }
                    });
        }
    }
}
