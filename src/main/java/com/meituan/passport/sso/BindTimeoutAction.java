/*
 * Rx action fired by a per-connection two-second timer; it reports its captured service index to
 * the loader so an unanswered service stops counting as pending.
 */
package com.meituan.passport.sso;

final class BindTimeoutAction implements rx.functions.Action1 {
  private final SsoInfoLoader loader;
  private final int index;

  private BindTimeoutAction(SsoInfoLoader loader, int index) {
    this.loader = loader;
    this.index = index;
  }

  public static rx.functions.Action1 create(SsoInfoLoader loader, int index) {
    return new BindTimeoutAction(loader, index);
  }

  @Override
  public void call(Object o) {
    loader.onBindTimeout(index, (Long) o);
  }
}
