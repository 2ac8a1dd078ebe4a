/*
 * Supplies three fixed allow lists to the web container: URL schemes, hosts, and extra scheme
 * prefixes such as tel, geo and mailto. Each getter builds a new HashSet from its fixed-size
 * backing list, so a caller can change the returned set without affecting later calls.
 */
package com.calmeren.mtzp.service.knb;

import android.support.annotation.NonNull;

import com.sankuai.meituan.android.knb.KNBWebManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WhiteListProvider implements KNBWebManager.IWhiteSet {

  private static final List<String> schemes = Arrays.asList("http", "https");
  private static final List<String> hosts = Arrays.asList("mainsite.example", "corp.example"
      , "reviews.example", "tickets.example", "reviews-test.example", "reviews-files.example"
      , "alpha.example", "staff.example", "travel.example", "mainsite-cdn.example"
      , "m-st.finance-test.example", "m.finance.example", "m.reviews.example","corp-info.example");
  /**
   * Unlike the other two lists, this one is an instance field, so each provider holds its own
   * copy.
   */
  private final List<String> prefixes = Arrays.asList("tel", "geo", "mailto", "imantou"
      , "weixin", "mqqapi", "alipay", "alipays"
      , "mttower", "wtloginmqq", "qqmap", "baidumap"
      , "iosamap", "comgooglemaps", "paesuperbank", "calmeren");


  @NonNull
  @Override
  public Set<String> getSchemeWhiteSet() {
    return new HashSet<>(schemes);
  }

  @NonNull
  @Override
  public Set<String> getHostWhiteSet() {
    return new HashSet<>(hosts);
  }

  @NonNull
  @Override
  public Set<String> getPrefixWhiteSet() {
    return new HashSet<>(prefixes);
  }
}
