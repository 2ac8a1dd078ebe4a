/*
 * Rx predicate holding a local SSOInfo and its service index; given the server's info for that
 * token, it has the loader copy profile fields, clear the index and report whether any info is
 * collected.
 */
package com.meituan.passport.sso;

final class MergeInfoFunc implements rx.functions.Func1 {
  private final SsoInfoLoader loader;
  private final SSOInfo info;
  private final int index;

  private MergeInfoFunc(SsoInfoLoader loader, SSOInfo info, int index) {
    this.loader = loader;
    this.info = info;
    this.index = index;
  }

  public static rx.functions.Func1 create(SsoInfoLoader loader, SSOInfo info, int index) {
    return new MergeInfoFunc(loader, info, index);
  }

  @Override
  public Object call(Object o) {
    return loader.mergeInfo(info, index, (SSOInfo) o);
  }
}
