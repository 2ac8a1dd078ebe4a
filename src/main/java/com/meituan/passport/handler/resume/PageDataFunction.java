/*
 * Adapts YodaPageHandler.requestPageData to an RxJava two-argument function. The page address is
 * fixed at creation, and each call with a request code and a response code asks the handler for
 * that page's data.
 */
package com.meituan.passport.handler.resume;

import rx.Observable;
import rx.functions.Func2;

/**
 * Asks for the data of a verification page once its verification codes are known.
 */
final class PageDataFunction implements Func2<String, String, Observable<com.meituan.passport.pojo.YodaResult>> {
    private final YodaPageHandler handler;
    private final String url;

    private PageDataFunction(YodaPageHandler handler, String url) {
        this.handler = handler;
        this.url = url;
    }

    static PageDataFunction create(YodaPageHandler handler, String url) {
        return new PageDataFunction(handler, url);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Observable<com.meituan.passport.pojo.YodaResult> call(String requestCode, String responseCode) {
        return handler.requestPageData(url, requestCode, responseCode);
    }
}
