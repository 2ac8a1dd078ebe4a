/*
 * Holds the http_switch flag read from a JSON configuration string; the flag starts as false.
 * parseConfig ignores empty input, and on malformed JSON it logs the error and keeps the previous
 * value. A missing key sets false through optBoolean.
 */
package com.meituan.android.common.statistics.downgrading;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DowngradingStaticBean {

    private boolean httpSwitch;

    public boolean getHttpSwitch() {
        return httpSwitch;
    }

    public void parseConfig(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                httpSwitch = jsonObject.optBoolean("http_switch");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
