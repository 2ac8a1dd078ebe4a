/*
 * Singleton receiver for diagnose callbacks whose methods either write a debug log or do nothing,
 * and which always reports itself disabled.
 */
package com.meituan.hotel.android.hplus.diagnoseTool.picasso;

import android.app.Activity;
import android.util.Log;

public final class PicassoDiagnoser {
    private static String TAG = PicassoDiagnoser.class.getSimpleName();
    private static String currentUrl = null;
    private static PicassoDiagnoser instance = new PicassoDiagnoser();

    private PicassoDiagnoser() {
    }

    /**
     * The field is already set when the class loads, so this normally returns that object; the
     * null branch only recreates it if the field is empty.
     */
    public static PicassoDiagnoser getInstance() {
        if (instance == null) {
            instance = new PicassoDiagnoser();
        }
        return instance;
    }

    /**
     * Fixed at false, so callers that check it skip diagnose work.
     */
    public static boolean isEnabled() {
        return false;
    }

    public void onDiagnoseStart(String url) {
        Log.d(TAG, "【trimVersion】onDiagnoseStart() called with: url = [" + url + "]");
    }

    public void onDiagnoseEnd(String type, double totalTimeConsume) {
        Log.d(TAG, "【trimVersion】onDiagnoseEnd() called with: fmpType = [" + type + "], fmp = [" + totalTimeConsume + "]");
    }

    public void reportUnsupportedView(String viewName) {
        Log.d(TAG, "reportUnsupportView() called with: viewName = [" + viewName + "]");
    }

    public void onPageGlobalLayout2() {
        Log.d(TAG, "onPageGlobalLayout() called");
    }

    public void bindActivity(Activity activity) {
    }

    public void reset() {
    }

}
