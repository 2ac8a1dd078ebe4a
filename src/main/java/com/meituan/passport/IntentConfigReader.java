/*
 * Copies the needrisk flag and the partner id from the launching Intent into PassportConfig.
 * Extras are read first, and then the data URI's query can override them. Both steps write the
 * global config on every call, resetting it to false or -1 when a value is absent.
 */
package com.meituan.passport;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

public class IntentConfigReader {
    FragmentActivity activity;

    public IntentConfigReader(FragmentActivity activity) {
        this.activity = activity;
    }

    public void applyIntentConfig(){
        applyRiskFlag();
        applyPartner();
    }

    private Intent getActivityIntent(){
        return activity.getIntent();
    }

    private void applyRiskFlag() {
        try {
            // Only the presence of the extra matters, not its value.
            if (getActivityIntent().hasExtra("needrisk")) {
                PassportConfig.setNeedRisk(true);
            } else {
                PassportConfig.setNeedRisk(false);
            }
            Uri uri = getActivityIntent().getData();
            // When the data URI has a path, its query decides outright. An intent with the
            // needrisk extra but a URI lacking needrisk ends with needrisk false.
            if (uri != null && uri.getPath() != null) {
                if (!TextUtils.isEmpty(uri.getQueryParameter("needrisk"))) {
                    PassportConfig.setNeedRisk(true);
                } else {
                    PassportConfig.setNeedRisk(false);
                }
            }
        } catch (Throwable throwable) {
            // Any failure is logged and swallowed, and whatever earlier steps already set stays in
            // place.
            throwable.printStackTrace();
        }
    }

    /**
     * 从 intent 的 extra 或 data 中读取 partner 参数
     */
    private void applyPartner() {
        try {
            if (getActivityIntent().hasExtra("partner")) {
                PassportConfig.setPartner(getActivityIntent().getIntExtra("partner", -1));
            } else {
                PassportConfig.setPartner(-1);
            }
            Uri uri = getActivityIntent().getData();
            if (uri != null && uri.getPath() != null) {
                if (!TextUtils.isEmpty(uri.getQueryParameter("partner"))) {
                    int partner;
                    try {
                        // A non-numeric value such as partner=abc falls back to -1 instead of
                        // aborting.
                        partner = Integer.parseInt(uri.getQueryParameter("partner"));
                    } catch (NumberFormatException e) {
                        partner = -1;
                    }
                    PassportConfig.setPartner(partner);
                } else {
                    PassportConfig.setPartner(-1);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
