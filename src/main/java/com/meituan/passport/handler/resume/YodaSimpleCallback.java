/*
 * Carries the exception and activity from YodaSimpleHandler.handleException until
 * YodaPageSimpleHandler reports a string. It passes that string to verifyWithYoda, which uses it
 * as the verification URL; for example, onResult("u") runs verifyWithYoda(error, activity, "u").
 */
package com.meituan.passport.handler.resume;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.exception.PassportException;
import com.meituan.passport.handler.exception.YodaPageSimpleHandler;

final class YodaSimpleCallback implements YodaPageSimpleHandler.Callback {

    private final YodaSimpleHandler handler;
    private final PassportException error;
    private final FragmentActivity activity;

    private YodaSimpleCallback(YodaSimpleHandler handler, PassportException error, FragmentActivity activity) {
        this.handler = handler;
        this.error = error;
        this.activity = activity;
    }

    public static YodaPageSimpleHandler.Callback create(YodaSimpleHandler handler, PassportException error, FragmentActivity activity) {
        return new YodaSimpleCallback(handler, error, activity);
    }

    @Override
    public void onResult(String handleData) {
        handler.verifyWithYoda(error, activity, handleData);
    }
}
