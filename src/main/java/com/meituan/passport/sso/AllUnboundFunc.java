/*
 * Adapts the loader's allUnbound check into an Rx filter predicate, letting an info through only
 * once no bound service is still pending.
 */
package com.meituan.passport.sso;

final class AllUnboundFunc implements rx.functions.Func1 {
  private final SsoInfoLoader loader;

  private AllUnboundFunc(SsoInfoLoader loader) {
    this.loader = loader;
  }

  public static rx.functions.Func1 create(SsoInfoLoader loader) {
    return new AllUnboundFunc(loader);
  }

  @Override
  public Object call(Object o) {
    return loader.allUnbound((SSOInfo) o);
  }
}
