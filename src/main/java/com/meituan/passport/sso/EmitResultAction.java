package com.meituan.passport.sso;

final class EmitResultAction implements rx.functions.b {
  private final SsoInfoLoader loader;

  private EmitResultAction(SsoInfoLoader loader) {
    this.loader = loader;
  }

  public static rx.functions.b create(SsoInfoLoader loader) {
    return new EmitResultAction(loader);
  }

  @Override
  public void call(Object o) {
    loader.emitResult((SSOInfo) o);
  }
}
