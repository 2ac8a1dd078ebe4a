/*
 * Gathers the app's key, package and stored risk values into one parameter map, and keeps the
 * fingerprint as a separate field that is read live.
 */
package com.meituan.passport.pojo.request;

import com.meituan.passport.clickaction.ParamEncoder;
import com.meituan.passport.plugins.PassportPlugins;

import java.util.Map;

/**
 * The risk-control parameters of this app (key, package and the stored risk values), with the
 * device fingerprint.
 */
public class RiskParamRequest extends RequestParams {
    public ParamEncoder<String> appKey;
    public ParamEncoder<String> packageName;
    /**
     * The encoder's action is getRiskParams, which prepares this request again and returns the
     * same params map object, not a copy.
     */
    public ParamEncoder<Map<String, String>> params = ParamEncoder.of((com.meituan.passport.clickaction.ParamAction<Map<String, String>>) this::getRiskParams);
    public ParamEncoder<String> fpInfo = ParamEncoder.of((com.meituan.passport.clickaction.ParamAction<String>) () -> PassportPlugins.getInstance().getFingerprint());

    public Map<String, String> getRiskParams() {
        // A null encoder is skipped rather than put, so an entry put earlier under that key stays.
        if (appKey != null) {
            put("appkey", appKey);
        }
        if (packageName != null) {
            put("package", packageName);
        }
        // prepare clears params and rebuilds it from every encoder, including appkey and package
        // added just above.
        prepare();
        return getParams();
    }
}
