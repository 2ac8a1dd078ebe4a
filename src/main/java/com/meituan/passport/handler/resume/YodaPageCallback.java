/*
 * Forwards the URL that YodaPageSimpleHandler reports to YodaPageHandler.loadYodaSession, which
 * either finishes the stream or loads the verification session for that URL.
 */
package com.meituan.passport.handler.resume;

import com.meituan.passport.handler.exception.YodaPageSimpleHandler;

final class YodaPageCallback implements YodaPageSimpleHandler.Callback {

    private final YodaPageHandler handler;

    private YodaPageCallback(YodaPageHandler handler) {
        this.handler = handler;
    }

    public static YodaPageSimpleHandler.Callback create(YodaPageHandler handler) {
        return new YodaPageCallback(handler);
    }

    @Override
    public void onResult(String url) {
        handler.loadYodaSession(url);
    }
}
