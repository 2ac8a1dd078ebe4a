/*
 * Fixed set of standard parameter keys. toString returns the lowercase label, which PageParams
 * uses as the map key, so a key's label and not its constant name is what appears in reports.
 */
package com.dianping.diting;

/**
 * 标准化字段key
 */
public enum ParamKey {
  ORDER_ID("order_id"),
  CAT_ID("cat_id"),
  POI_ID("poi_id"),
  DEAL_ID("deal_id"),
  MOVIE_ID("movie_id"),
  GOODS_ID("goods_id"),

  MAITON_ID("maiton_id"),
  COUPON_ID("coupon_id"),
  REGION_ID("region_id"),
  STID("stid"),
  CTPOI("ctpoi"),
  TRACE_ID("trace_id"),
  KEYWORD("keyword"),
  ACTIVITY_ID("activity_id"),
  CINEMA_ID("cinema_id"),
  SORT_ID("sort_id"),
  SELECT_ID("select_id"),
  SEARCH_ID("search_id"),
  QUERY_ID("query_id"),
  DEALGROUP_ID("dealgroup_id"),
  CHECKIN_ID("checkin_id"),
  BOOK_ID("book_id"),
  MEMBER_CARD_ID("member_card_id"),
  SECTION_INDEX("section_index"),
  INDEX("index"),
  AD_ID("ad_id"),
  PREPAY_INFO("prepay_info"),
  REVIEW_ID("review_id"),
  BU_ID("bu_id"),
  TITLE("title"),
  UTM("utm"),
  BIZ_ID("biz_id"),
  /**
   * The label has no underscore, unlike the constant name.
   */
  SHOP_UUID("shopuuid"),
  CHANNEL("channel"),
  SPU_ID("spu_id"),
  CATEGORY("category");

  private final String label;
  /**
   * The only constructor sets this to false, so isFlagged returns false for every constant.
   */
  private final boolean flag;

  ParamKey(String label) {
    this.label = label;
    this.flag = false;
  }

  @Override
  public String toString() {
    return label;
  }

  public final boolean isFlagged() {
    return flag;
  }
}
