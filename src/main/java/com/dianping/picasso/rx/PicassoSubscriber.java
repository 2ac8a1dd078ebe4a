/*
 * Only onNext must be written; completion and errors are ignored unless overridden.
 */
package com.dianping.picasso.rx;

public abstract class PicassoSubscriber<T> {
    public abstract void onNext(T result);

    public void onCompleted() {
    }

    public void onError(Throwable e) {
    }
}
