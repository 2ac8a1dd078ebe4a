/*
 * Recognizes the verify-first error through YodaPageSimpleHandler.verifyData and hands the caller
 * both the page address and the "param" value; other errors come back unchanged, for the caller to
 * pass on.
 */
package com.meituan.passport.handler.exception;

import android.support.v4.app.FragmentActivity;

import com.google.gson.JsonObject;

/**
 * Like YodaPageSimpleHandler, and also reports the data ("param") the server wants back after the
 * verification.
 */
public class YodaParamsSimpleHandler {

    public interface Callback {
        void onResult(String url, String handleData);
    }

    private final Callback callback;

    public YodaParamsSimpleHandler(FragmentActivity activity, Callback callback) {
        this.callback = callback;
    }

    public Throwable handle(Throwable e) {
        // Null means the error is not a verify error. Unparsable data gives an empty object, so
        // both values then arrive as empty strings and the error is not returned.
        JsonObject data = YodaPageSimpleHandler.verifyData(e);
        if (data == null) {
            return e;
        }
        callback.onResult(data.has("url") ? data.get("url").getAsString() : "",
                data.has("param") ? data.get("param").getAsString() : "");
        return null;
    }
}
