package com.meituan.passport.sso;

final class AvailableFilter implements rx.functions.e {
  private static final AvailableFilter INSTANCE = new AvailableFilter();

  private AvailableFilter() {}

  public static rx.functions.e getInstance() {
    return INSTANCE;
  }

  @Override
  public Object call(Object o) {
    return o != null && ((SSOInfo) o).available;
  }
}
