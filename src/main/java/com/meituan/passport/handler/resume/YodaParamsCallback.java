/*
 * Carries the exception and activity from YodaParamsHandler.handleException until
 * YodaParamsSimpleHandler reports its result. It then calls verifyWithYoda with them plus the
 * reported URL and handle data; for example, onResult("u", "h") runs verifyWithYoda(error,
 * activity, "u", "h").
 */
package com.meituan.passport.handler.resume;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.exception.PassportException;
import com.meituan.passport.handler.exception.YodaParamsSimpleHandler;

final class YodaParamsCallback implements YodaParamsSimpleHandler.Callback {

    private final YodaParamsHandler handler;
    private final PassportException error;
    private final FragmentActivity activity;

    private YodaParamsCallback(YodaParamsHandler handler, PassportException error,
            FragmentActivity activity) {
        this.handler = handler;
        this.error = error;
        this.activity = activity;
    }

    public static YodaParamsSimpleHandler.Callback create(YodaParamsHandler handler, PassportException error,
            FragmentActivity activity) {
        return new YodaParamsCallback(handler, error, activity);
    }

    @Override
    public void onResult(String url, String handleData) {
        handler.verifyWithYoda(error, activity, url, handleData);
    }
}
