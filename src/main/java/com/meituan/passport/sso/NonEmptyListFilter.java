/*
 * Singleton RxJava predicate that passes a value only when, cast to a List, Utils.isEmpty reports
 * it non-empty.
 */
package com.meituan.passport.sso;

import com.meituan.passport.utils.Utils;

import java.util.List;

final class NonEmptyListFilter implements rx.functions.Func1 {
  private static final NonEmptyListFilter INSTANCE = new NonEmptyListFilter();

  private NonEmptyListFilter() {}

  public static rx.functions.Func1 getInstance() {
    return INSTANCE;
  }

  @Override
  public Object call(Object o) {
    return !Utils.isEmpty((List) o);
  }
}
