/*
 * Singleton Rx predicate that passes a share-login result only when it is a non-null SSOInfo whose
 * available flag is set.
 */
package com.meituan.passport.sso;

final class AvailableFilter implements rx.functions.Func1 {
  private static final AvailableFilter INSTANCE = new AvailableFilter();

  private AvailableFilter() {}

  public static rx.functions.Func1 getInstance() {
    return INSTANCE;
  }

  @Override
  public Object call(Object o) {
    return o != null && ((SSOInfo) o).available;
  }
}
