/*
 * Two-argument Rx function built by shareLogin around one token; when called with two strings, it
 * passes the stored token followed by those strings to the loader's shareLoginV2.
 */
package com.meituan.passport.sso;

final class ShareLoginFunc implements rx.functions.Func2 {
  private final SsoInfoLoader loader;
  private final String token;

  private ShareLoginFunc(SsoInfoLoader loader, String token) {
    this.loader = loader;
    this.token = token;
  }

  public static rx.functions.Func2 create(SsoInfoLoader loader, String token) {
    return new ShareLoginFunc(loader, token);
  }

  @Override
  public Object call(Object o, Object o2) {
    return loader.shareLoginV2(token, (String) o, (String) o2);
  }
}
