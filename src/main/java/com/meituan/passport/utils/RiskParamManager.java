/*
 * Fetches risk parameters from the passport risk-param service, caches the three returned integers
 * in a lazily created static CipStorageCenter, and writes them into outgoing request parameters.
 * requestRiskParams submits the request. On success, the callback stores the values and then
 * notifies the listener; any error only calls onFailure. The static helpers read the same storage,
 * so values cached through one instance are visible to every caller.
 */
package com.meituan.passport.utils;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.PassportConfig;
import com.meituan.passport.R;
import com.meituan.passport.ServiceManager;
import com.meituan.passport.clickaction.ParamEncoder;
import com.meituan.passport.converter.ErrorHandler;
import com.meituan.passport.converter.RequestCallback;
import com.meituan.passport.exception.PassportException;
import com.meituan.passport.pojo.RiskResult;
import com.meituan.passport.pojo.request.RequestParams;
import com.meituan.passport.pojo.request.RiskParamRequest;
import com.meituan.passport.service.LoginType;
import com.meituan.passport.service.ServiceRequest;

public class RiskParamManager {

    public interface RiskListener {
        void onSuccess();

        void onFailure();
    }

    /**
     * Set by requestRiskParams and used by the success callback as the Context for storage; it
     * stays null until the first request.
     */
    private FragmentActivity activity;
    private RiskListener listener;
    private static com.meituan.android.cipstorage.CipStorageCenter storage;

    /**
     * All three values are written even when some are zero, replacing any earlier cache, before
     * the listener is called.
     */
    private RequestCallback<RiskResult> riskResultCallback = new RequestCallback<RiskResult>() {
        @Override
        public void onSuccess(RiskResult riskResult) {
            com.meituan.android.cipstorage.CipStorageCenter riskStorage = getStorage((Context) activity);
            if (riskStorage != null) {
                riskStorage.setInteger("risk_app", riskResult.riskApp);
                riskStorage.setInteger("risk_partner", riskResult.riskPartner);
                riskStorage.setInteger("risk_platform", riskResult.riskPlatform);
            }
            if (listener != null) {
                listener.onSuccess();
            }
        }
    };
    private ErrorHandler errorHandler = new ErrorHandler() {

        // The exception is not inspected, so every error leads to onFailure.
        @Override
        public boolean handleError(PassportException e, boolean skipIntercept) {
            if (listener != null) {
                listener.onFailure();
            }
            return false;
        }
    };

    public void setListener(RiskListener listener) {
        this.listener = listener;
    }

    public void requestRiskParams(FragmentActivity activity) {
        this.activity = activity;
        ServiceRequest request = ServiceManager.getInstance().getService(LoginType.TYPE_RISK_PARAM);
        RiskParamRequest riskParams = new RiskParamRequest();
        riskParams.appKey = ParamEncoder.encode(PassportConfig.getAppKey());
        riskParams.packageName = ParamEncoder.encode(activity.getPackageName());
        request.setRequest(riskParams);
        request.setCallback(riskResultCallback);
        request.setExceptionCallback(errorHandler);
        request.setActivity(activity);
        // The callback, error handler and activity are all attached before submit, so the response
        // can reach them.
        request.submit();
    }

    /**
     * The storage is created once, on the first call with a non-null context, and the migration
     * runs only then. Later calls return the cached instance whatever context they pass. A null
     * context returns null even when storage already exists.
     */
    private static com.meituan.android.cipstorage.CipStorageCenter getStorage(Context context) {
        if (context == null) {
            return null;
        }
        if (storage == null) {
            storage = com.meituan.android.cipstorage.CipStorageCenter.instance(context, "homepage_pref_key_risk_param");
            // move values kept in the old preference file into the new storage
            PrefMigrator.migrate(context, "homepage_pref_key_risk_param", "pref_key_risk_param");
        }
        return storage;
    }

    public static void addRiskParams(Context context, RequestParams params) {
        com.meituan.android.cipstorage.CipStorageCenter riskStorage = getStorage(context);
        int riskApp = 0;
        int riskPartner = 0;
        // used only when no storage is available
        int riskPlatform = 4;
        // When storage exists, a missing key reads as 0, so riskPlatform becomes 0 rather than 4.
        // A null context instead sends risk_app 0, risk_partner 0 and risk_platform 4.
        if (riskStorage != null) {
            riskApp = riskStorage.getInteger("risk_app", 0);
            riskPartner = riskStorage.getInteger("risk_partner", 0);
            riskPlatform = riskStorage.getInteger("risk_platform", 0);
        }

        // Each value is sent as its decimal string, encoded by ParamEncoder.
        params.put("risk_app", ParamEncoder.encode(Integer.toString(riskApp)));
        params.put("risk_partner", ParamEncoder.encode(Integer.toString(riskPartner)));
        params.put("risk_platform", ParamEncoder.encode(Integer.toString(riskPlatform)));
    }

    public static boolean hasRiskParams(FragmentActivity activity) {
        boolean hasRiskParam = false;
        com.meituan.android.cipstorage.CipStorageCenter riskStorage = getStorage((Context) activity);
        if (riskStorage != null) {
            int riskApp = riskStorage.getInteger("risk_app", 0);
            int riskPartner = riskStorage.getInteger("risk_partner", 0);
            int riskPlatform = riskStorage.getInteger("risk_platform", 0);
            // The cache counts only if at least one value is nonzero, so a response of all zeros
            // looks the same as no cached response.
            hasRiskParam = riskApp != 0 || riskPartner != 0 || riskPlatform != 0;
        }
        return hasRiskParam;
    }

    public static void showRiskParamsFailed(FragmentActivity activity) {
        ToastUtils.makeText(activity, R.string.passport_risk_params_failed).show();
    }
}
