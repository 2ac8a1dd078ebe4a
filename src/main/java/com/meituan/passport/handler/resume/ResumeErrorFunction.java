package com.meituan.passport.handler.resume;

import rx.Observable;
import rx.functions.Func1;

/**
 * Hands a failed stream's error to its resume handler, which may carry on with a new stream.
 */
final class ResumeErrorFunction<T> implements Func1<Throwable, Observable<T>> {
    private final ResumeHandler<T> handler;

    private ResumeErrorFunction(ResumeHandler<T> handler) {
        this.handler = handler;
    }

    static <T> ResumeErrorFunction<T> create(ResumeHandler<T> handler) {
        return new ResumeErrorFunction<>(handler);
    }

    @Override
    public Observable<T> call(Throwable throwable) {
        return handler.handleError(throwable);
    }
}
