/*
 * Lets callers stop an Rx subscription without holding it; only this package can create one.
 */
package com.dianping.picasso.rx;

import rx.Subscription;

public class PicassoSubscription {
    private final Subscription subscription;

    PicassoSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    public void unsubscribe() {
        subscription.unsubscribe();
    }
}
