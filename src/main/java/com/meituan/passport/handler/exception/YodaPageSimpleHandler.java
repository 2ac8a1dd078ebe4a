package com.meituan.passport.handler.exception;

import android.support.v4.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.passport.exception.PassportException;

/**
 * Takes the server's "verify first" answer (code 101190, data {"url": ...}) and reports the
 * verification page address.
 */
public class YodaPageSimpleHandler {
    static final int CODE_VERIFY = 101190;

    public interface Callback {
        void onResult(String url);
    }

    private final Callback callback;

    public YodaPageSimpleHandler(FragmentActivity activity, Callback callback) {
        this.callback = callback;
    }

    /**
     * Returns null when the error was taken, else the error itself.
     */
    public Throwable handle(Throwable e) {
        JsonObject data = verifyData(e);
        if (data == null) {
            return e;
        }
        callback.onResult(data.has("url") ? data.get("url").getAsString() : "");
        return null;
    }

    static JsonObject verifyData(Throwable e) {
        if (!(e instanceof PassportException) || ((PassportException) e).code != CODE_VERIFY) {
            return null;
        }
        try {
            return new JsonParser().parse(((PassportException) e).data).getAsJsonObject();
        } catch (Exception parseError) {
            return new JsonObject();
        }
    }
}
