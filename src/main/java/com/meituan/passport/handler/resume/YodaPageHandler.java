/*
 * Resumes a failed request with a page verification, for any PassportException. handleException
 * makes sure risk parameters exist, fetching them first when they are missing, stores them in
 * yodaRequest and lets YodaPageSimpleHandler decide on the error. That handler's callback reaches
 * loadYodaSession through YodaPageCallback, and loadYodaSession either completes or loads page
 * data. requestPageData sends the stored risk parameters along with the token, captcha id and
 * code. Every outcome is piped into resultSubject, the stream returned to the chain.
 */
package com.meituan.passport.handler.resume;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.passport.exception.PassportException;
import com.meituan.passport.handler.exception.YodaPageSimpleHandler;
import com.meituan.passport.pojo.YodaResult;
import com.meituan.passport.pojo.request.RiskParamRequest;
import com.meituan.passport.utils.AccountApiProvider;
import com.meituan.passport.utils.RiskParamManager;
import com.meituan.passport.utils.RxUtils;

public class YodaPageHandler extends ResumeHandler<YodaResult> {
    private RiskParamRequest yodaRequest;
    private rx.subjects.PublishSubject<YodaResult> resultSubject = rx.subjects.PublishSubject.create();
    /**
     * Completed by loadYodaSession on an empty URL; because handleLocalError's result is
     * subscribed to resultSubject, that completion also ends resultSubject.
     */
    private rx.subjects.PublishSubject<YodaResult> completeSubject = rx.subjects.PublishSubject.create();

    public YodaPageHandler(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public rx.Observable<YodaResult> handleException(final PassportException e, final FragmentActivity activity) {
        if (activity != null && !activity.isFinishing()) {
            // When risk parameters are missing they are requested asynchronously, and the listener
            // then runs the same steps as the else branch, or it shows the failure and completes
            // the stream empty.
            if (!RiskParamManager.hasRiskParams(activity)) {
                RiskParamManager.RiskListener riskListener = new RiskParamManager.RiskListener() {
                    @Override
                    public void onSuccess() {
                        yodaRequest = new RiskParamRequest();
                        RiskParamManager.addRiskParams(activity, yodaRequest);
                        handleLocalError(activity, e).subscribe(resultSubject);
                    }

                    @Override
                    public void onFailure() {
                        RiskParamManager.showRiskParamsFailed(activity);
                        resultSubject.onCompleted();
                    }
                };
                RiskParamManager riskParamManager = new RiskParamManager();
                riskParamManager.setListener(riskListener);
                riskParamManager.requestRiskParams(activity);
            } else {
                yodaRequest = new RiskParamRequest();
                RiskParamManager.addRiskParams(activity, yodaRequest);
                handleLocalError(activity, e).subscribe(resultSubject);
            }
        }
        return resultSubject;
    }

    private rx.Observable<YodaResult> handleLocalError(final FragmentActivity activity, final PassportException e) {
        YodaPageSimpleHandler handler = new YodaPageSimpleHandler(activity, YodaPageCallback.create(this));
        // A null throwable means YodaPageSimpleHandler took the error and will report through the
        // callback; otherwise its throwable replaces e.
        Throwable throwable = handler.handle(e);
        return throwable == null ? completeSubject : rx.Observable.error(throwable);
    }

    void loadYodaSession(String url) {
        if (TextUtils.isEmpty(url)) {
            completeSubject.onCompleted();
        } else {
            RxUtils.fromYoda(PageDataFunction.create(this, url)).subscribe(resultSubject);
        }
    }

    /**
     * Reads yodaRequest, which is assigned only in the steps before handleLocalError, so
     * handleException must have reached that point first.
     */
    rx.Observable requestPageData(String token, String captchaId, String code) {
        return AccountApiProvider.getApi().getPageData(
                yodaRequest.getRiskParams(),
                token,
                captchaId,
                code
        );
    }
}
