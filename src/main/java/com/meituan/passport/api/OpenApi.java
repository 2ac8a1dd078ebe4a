/*
 * Builds the form of each open request as a map of named strings and passes it to ApiClient.post,
 * which sends it only on subscription; no state is kept between calls.
 */
package com.meituan.passport.api;

import com.meituan.passport.pojo.Result;
import com.meituan.passport.pojo.RiskResult;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * The open (not logged-in) requests of the passport server: password reset and risk parameters.
 */
public class OpenApi {

    public Observable<Result> resetPassword(String user, String password, String confirmPassword, String uuid, String fingerprint) {
        Map<String, String> params = new HashMap<>();
        params.put("user", user);
        params.put("password", password);
        params.put("confirmPassword", confirmPassword);
        params.put("uuid", uuid);
        params.put("fingerprint", fingerprint);
        return ApiClient.post("/user/v1/resetpassword", params, Result.class);
    }

    /**
     * Same form as resetPassword plus the code field; a null code is left out of the request by
     * ApiClient.
     */
    public Observable<Result> riskResetPassword(String user, String password, String confirmPassword, String uuid,
                                                String fingerprint, String code) {
        Map<String, String> params = new HashMap<>();
        params.put("user", user);
        params.put("password", password);
        params.put("confirmPassword", confirmPassword);
        params.put("uuid", uuid);
        params.put("fingerprint", fingerprint);
        params.put("code", code);
        return ApiClient.post("/user/v1/riskresetpassword", params, Result.class);
    }

    public Observable<RiskResult> requestRiskParams(Map<String, String> riskParams, String fpInfo) {
        // Copies riskParams into a new map, so the caller's map is not changed. fpInfo then
        // replaces any fpInfo already in it. riskParams must not be null, since the copy
        // constructor reads it.
        Map<String, String> params = new HashMap<>(riskParams);
        params.put("fpInfo", fpInfo);
        return ApiClient.post("/user/v1/riskparams", params, RiskResult.class);
    }
}
