/*
 * Rx action ending queryAndBind: it hands the resolved service intent list to the loader, which
 * tries to bind each intent in order.
 */
package com.meituan.passport.sso;

import java.util.List;

final class BindServicesAction implements rx.functions.Action1 {
  private final SsoInfoLoader loader;

  private BindServicesAction(SsoInfoLoader loader) {
    this.loader = loader;
  }

  public static rx.functions.Action1 create(SsoInfoLoader loader) {
    return new BindServicesAction(loader);
  }

  @Override
  public void call(Object o) {
    loader.bindServices((List) o);
  }
}
