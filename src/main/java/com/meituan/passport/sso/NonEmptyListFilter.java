package com.meituan.passport.sso;

import com.meituan.passport.utils.CollectionUtils2;

import java.util.List;

final class NonEmptyListFilter implements rx.functions.e {
  private static final NonEmptyListFilter INSTANCE = new NonEmptyListFilter();

  private NonEmptyListFilter() {}

  public static rx.functions.e getInstance() {
    return INSTANCE;
  }

  @Override
  public Object call(Object o) {
    return !CollectionUtils2.isEmpty((List) o);
  }
}
