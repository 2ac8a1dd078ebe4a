/*
 * Requests risk parameters through the open API and hands the resulting observable to
 * RequestBuilder, together with the activity's fragment manager, the presenter's callback and an
 * activity-bound error handler.
 */
package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.api.OpenApi;
import com.meituan.passport.api.OpenApiFactory;
import com.meituan.passport.converter.RequestBuilder;
import com.meituan.passport.pojo.RiskResult;
import com.meituan.passport.pojo.request.RiskParamRequest;

public class RiskService extends BaseRequestPresenter<RiskParamRequest, RiskResult> {

    @Override
    protected void doRequest() {
        FragmentActivity activity = getActivity();
        // Without an activity or a request, nothing is sent and no callback fires.
        if (activity == null || request == null) {
            return;
        }
        rx.Observable<RiskResult> observable = OpenApiFactory.getInstance().create()
            .requestRiskParams(request.params.get(), request.fpInfo.get());
        RequestBuilder.create().setObservable(observable)
            .setFragmentManager(activity.getSupportFragmentManager())
            .setCallback(getCallback())
            .setErrorHandler(createExceptionHandler(activity))
            .execute();
    }
}
