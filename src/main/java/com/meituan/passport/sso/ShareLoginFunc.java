package com.meituan.passport.sso;

final class ShareLoginFunc implements rx.functions.f {
  private final SsoInfoLoader loader;
  private final String token;

  private ShareLoginFunc(SsoInfoLoader loader, String token) {
    this.loader = loader;
    this.token = token;
  }

  public static rx.functions.f create(SsoInfoLoader loader, String token) {
    return new ShareLoginFunc(loader, token);
  }

  @Override
  public Object a(Object o, Object o2) {
    return loader.shareLoginV2(token, (String) o, (String) o2);
  }
}
