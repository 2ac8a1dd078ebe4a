/*
 * Final Rx action of the per-service chain: it asks the loader to publish the whole collected info
 * list, not just the info it receives.
 */
package com.meituan.passport.sso;

final class EmitResultAction implements rx.functions.Action1 {
  private final SsoInfoLoader loader;

  private EmitResultAction(SsoInfoLoader loader) {
    this.loader = loader;
  }

  public static rx.functions.Action1 create(SsoInfoLoader loader) {
    return new EmitResultAction(loader);
  }

  @Override
  public void call(Object o) {
    loader.emitResult((SSOInfo) o);
  }
}
