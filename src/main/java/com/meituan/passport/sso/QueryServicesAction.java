/*
 * OnSubscribe used by queryAndBind: once subscribed on the io scheduler, it has the loader resolve
 * services matching the stored intent and emit the resulting intent list as one item.
 */
package com.meituan.passport.sso;

import android.content.Intent;

final class QueryServicesAction implements rx.Observable.OnSubscribe {
  private final SsoInfoLoader loader;
  private final Intent intent;

  private QueryServicesAction(SsoInfoLoader loader, Intent intent) {
    this.loader = loader;
    this.intent = intent;
  }

  public static rx.Observable.OnSubscribe create(SsoInfoLoader loader, Intent intent) {
    return new QueryServicesAction(loader, intent);
  }

  @Override
  public void call(Object o) {
    loader.emitServices(intent, (rx.Subscriber) o);
  }
}
