/*
 * flatMap step of handleBoundInfo that turns a remote service's token into the loader's shareLogin
 * Observable, whose result the later filters check.
 */
package com.meituan.passport.sso;

final class ShareTokenFunc implements rx.functions.Func1 {
  private final SsoInfoLoader loader;

  private ShareTokenFunc(SsoInfoLoader loader) {
    this.loader = loader;
  }

  public static rx.functions.Func1 create(SsoInfoLoader loader) {
    return new ShareTokenFunc(loader);
  }

  @Override
  public Object call(Object o) {
    return loader.shareLogin((String) o);
  }
}
