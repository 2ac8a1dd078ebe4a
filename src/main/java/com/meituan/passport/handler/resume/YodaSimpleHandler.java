/*
 * Recovers from a PassportException through a YodaVerification page followed by a login retried
 * through the caller's requester. handleException lets YodaPageSimpleHandler examine the error: a
 * throwable it returns is passed on, otherwise resultSubject is returned and later fed by
 * verifyWithYoda, which the callback built with this handler can reach.
 */
package com.meituan.passport.handler.resume;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.YodaVerification;
import com.meituan.passport.exception.PassportException;
import com.meituan.passport.handler.exception.YodaPageSimpleHandler;

public class YodaSimpleHandler<T> extends ResumeHandler<T> {
    private YodaSimpleRequester<T> requester;
    /**
     * One subject per instance, ending with the requester's result, an error or a completion with
     * no result.
     */
    private rx.subjects.PublishSubject<T> resultSubject = rx.subjects.PublishSubject.create();

    public interface YodaSimpleRequester<T> {
        rx.Observable<T> requestLogin(String requestCode, String responseCode);
    }

    public YodaSimpleHandler(FragmentActivity activity, YodaSimpleRequester<T> requester) {
        super(activity);
        this.requester = requester;
    }

    @Override
    public rx.Observable<T> handleException(PassportException e, final FragmentActivity activity) {
        YodaPageSimpleHandler handler = new YodaPageSimpleHandler(activity, YodaSimpleCallback.create(this, e, activity));
        Throwable throwable = handler.handle(e);
        return throwable == null ? resultSubject : rx.Observable.error(throwable);
    }

    void verifyWithYoda(final PassportException e, final FragmentActivity activity, String url) {
        // An empty URL ends the flow with no result rather than an error.
        if (TextUtils.isEmpty(url)) {
            resultSubject.onCompleted();
        } else {
            com.meituan.passport.exception.monitor.ExceptionMonitor.getInstance().report(e);
            try {
                YodaVerification.create(activity, new YodaResponseListener() {
                            @Override
                            public void onYodaResponse(String requestCode, String extra) {
                                // The page's extra is passed as the requester's responseCode; an
                                // empty request code sends nothing, and the requester's own
                                // outcome becomes the subject's.
                                if (!TextUtils.isEmpty(requestCode) && requester != null) {
                                    requester.requestLogin(requestCode, extra).subscribe(resultSubject);
                                }
                            }

                            // Page errors and cancellation fail the stream with PassportExceptions
                            // built with 3 and 2 respectively.
                            @Override
                            public void onError(String s, com.meituan.android.yoda.retrofit.Error error) {
                                resultSubject.onError(new PassportException("", 3, ""));
                            }

                            @Override
                            public void onCancel(String s) {
                                resultSubject.onError(new PassportException("", 2, ""));
                            }
                        }).start(url);
            } catch (Exception ex) {
                resultSubject.onError(ex);
            }
        }
    }
}
