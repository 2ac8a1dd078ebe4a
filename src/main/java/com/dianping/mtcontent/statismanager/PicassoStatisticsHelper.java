package com.dianping.mtcontent.statismanager;

import android.text.TextUtils;
import android.view.View;

import com.dianping.diting.c;
import com.dianping.diting.d;
import com.dianping.ditingpicasso.AdLabInfo;
import com.dianping.picassobox.model.StatisticsModel;
import com.google.gson.Gson;

import java.util.Map;

import rx.functions.e;
import rx.k;

/**
 * Turns StatisticsModel JSON into diting user params and view or tap reports.
 */
public class PicassoStatisticsHelper {
    public static d toUserInfo(StatisticsModel source) {
        return valLabToUserInfo(source.getVallab());
    }

    /**
     * A null bean gives an empty d. Several stored keys differ from the field names: topic_id goes
     * under "stopic_id", feed_id under "ugc_feed_id" and expert_id under "experiment". Custom
     * entries are added last.
     */
    public static d valLabToUserInfo(StatisticsModel.ValLabBean valLabBean) {
        d userInfo = new d();
        if (valLabBean != null) {
            putIfNotNull(userInfo, c.QUERY_ID, valLabBean.query_id);
            putIfNotNull(userInfo, c.SORT_ID, valLabBean.sort_id);
            putIfNotNull(userInfo, c.KEYWORD, valLabBean.keyword);
            putIfNotNull(userInfo, c.DEALGROUP_ID, valLabBean.dealgroup_id);
            putIfNotNull(userInfo, c.DEAL_ID, valLabBean.deal_id);
            putIfNotNull(userInfo, c.CAT_ID, valLabBean.cat_id);
            putIfNotNull(userInfo, c.COUPON_ID, valLabBean.coupon_id);
            putIfNotNull(userInfo, c.ORDER_ID, valLabBean.order_id);
            putIfNotNull(userInfo, c.REGION_ID, valLabBean.region_id);
            putIfNotNull(userInfo, c.BOOK_ID, valLabBean.book_id);
            putIfNotNull(userInfo, c.BIZ_ID, valLabBean.biz_id);
            putIfNotNull(userInfo, c.CHECKIN_ID, valLabBean.checkin_id);
            putIfNotNull(userInfo, c.BOOK_ID, valLabBean.book_id);
            putIfNotEmpty(userInfo, "book_status", valLabBean.book_status);
            putIfNotNull(userInfo, c.MEMBER_CARD_ID, valLabBean.member_card_id);
            putIfNotNull(userInfo, c.GOODS_ID, valLabBean.goods_id);
            putIfNotNull(userInfo, c.CTPOI, valLabBean.ctpoi);
            putIfNotNull(userInfo, c.POI_ID, valLabBean.poi_id);
            putIfNotNull(userInfo, c.REVIEW_ID, valLabBean.review_id);
            putIfNotNull(userInfo, c.INDEX, valLabBean.index);
            putIfNotNull(userInfo, c.TITLE, valLabBean.title);
            putIfNotNull(userInfo, c.AD_ID, valLabBean.ad_id);
            putIfNotNull(userInfo, c.SECTION_INDEX, valLabBean.section_index);
            putIfNotNull(userInfo, c.PREPAY_INFO, valLabBean.prepay_info);
            putIfNotNull(userInfo, c.BU_ID, valLabBean.bu_id);
            putIfNotNull(userInfo, c.ACTIVITY_ID, valLabBean.activity_id);
            putIfNotNull(userInfo, c.SEARCH_ID, valLabBean.search_id);
            putIfNotNull(userInfo, c.SELECT_ID, valLabBean.select_id);
            putIfNotNull(userInfo, c.CINEMA_ID, valLabBean.cinema_id);
            putIfNotNull(userInfo, c.MAITON_ID, valLabBean.maiton_id);
            putIfNotNull(userInfo, c.STID, valLabBean.stid);
            putIfNotNull(userInfo, c.MOVIE_ID, valLabBean.movie_id);
            putIfNotEmpty(userInfo, "stopic_id", valLabBean.topic_id);
            putIfNotEmpty(userInfo, "service_id", valLabBean.service_id);
            putIfNotEmpty(userInfo, "trace_id", valLabBean.trace_id);
            putIfNotEmpty(userInfo, "target_user_id", valLabBean.target_user_id);
            putIfNotEmpty(userInfo, "abtest", valLabBean.abtest);
            putIfNotEmpty(userInfo, "ugc_feed_id", valLabBean.feed_id);
            putIfNotEmpty(userInfo, "experiment", valLabBean.expert_id);
            if (valLabBean.custom != null && valLabBean.custom.size() > 0) {
                for (Map.Entry<String, String> entry : valLabBean.custom.entrySet()) {
                    userInfo.a(entry.getKey(), entry.getValue());
                }
            }
        }

        return userInfo;
    }

    /**
     * Values are stored through toString, so 42 becomes "42".
     */
    private static void putIfNotNull(d pageParams, c key, Object value) {
        if (value != null) {
            pageParams.a(key, value.toString());
        }
    }

    /**
     * Also skips an empty key.
     */
    private static void putIfNotEmpty(d pageParams, String key, Object value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            pageParams.a(key, value.toString());
        }
    }

    // type 1 reports the view bid, type 2 the tap bid
    public static k reportStatistics(String hostId, View view, String json, int type) {
        // Filters by the bid for this type, builds a helper, and reports on view. Any type other
        // than 1 or 2 reports nothing. Each call subscribes once, and the returned k can cancel it
        // before delivery.
        return fetchStatisticsModel(json).b(new e<StatisticsModel, Boolean>() {
            @Override
            public Boolean call(StatisticsModel sm) {
                return isTrackable(sm);
            }

            public Boolean isTrackable(StatisticsModel sm) {
                boolean trackable = false;
                // A null model, or one without the matching bid, is dropped here, so later steps
                // can rely on sm being non-null.
                if (type == 2) {
                    trackable = sm == null || sm.getTap_bid() == null ? false : true;
                } else if (type == 1) {
                    trackable = sm == null || sm.getView_bid() == null ? false : true;
                }

                return Boolean.valueOf(trackable);
            }
        }).d(new e<StatisticsModel, PicassoStatisticModelHelper>() {
            @Override
            public PicassoStatisticModelHelper call(StatisticsModel sm) {
                return toHelper(sm);
            }

            public PicassoStatisticModelHelper toHelper(StatisticsModel sm) {
                // adLabInfo is always non-null, so the isComplete check below always passes.
                AdLabInfo adLabInfo = new AdLabInfo();
                if (sm.getAd_lab() != null) {
                    adLabInfo.feedback = sm.getAd_lab().feedback;
                    adLabInfo.adviewurl = sm.getAd_lab().adviewurl;
                    adLabInfo.adclickurl = sm.getAd_lab().adclickurl;
                    adLabInfo.extra = sm.getAd_lab().extra;
                }
                String bid = "";
                if (type == 2) {
                    bid = sm.getTap_bid();
                } else if (type == 1) {
                    bid = sm.getView_bid();
                }
                // toUserInfo never returns null, so the cid is always attached to pageParams.
                d pageParams = toUserInfo(sm);
                if (pageParams != null) {
                    pageParams.a(sm.getCid());
                }
                return new PicassoStatisticModelHelper(bid, sm.getCid(), pageParams, adLabInfo);
            }
        }).b(new e<PicassoStatisticModelHelper, Boolean>() {
            @Override
            public Boolean call(PicassoStatisticModelHelper model) {
                return isComplete(model);
            }

            public Boolean isComplete(PicassoStatisticModelHelper model) {
                return model.userInfo != null || model.adLabInfo != null;
            }
        }).b(rx.schedulers.a.d())
                .a(rx.android.schedulers.a.a())
                .a(new rx.functions.b<PicassoStatisticModelHelper>() {
                    @Override
                    public void call(PicassoStatisticModelHelper helper) {
                        onNext(helper);
                    }

                    public void onNext(PicassoStatisticModelHelper helper) {
                        if (helper != null) {
                            com.dianping.ditingpicasso.c.a(view, helper.bid, helper.userInfo, Integer.MAX_VALUE, null, type, helper.adLabInfo);
                        }
                    }
                }, new rx.functions.b<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    // Gson parse errors end up here. They are only logged with type and hostId,
                    // and nothing is reported for that JSON.
                    public void onError(Throwable e) {
                        com.dianping.codelog.b.b(PicassoStatisticsHelper.class, "PicassoBox_StatisticsModel：" + type + ",hostID:" + hostId+",fromJson_error:" + e.getMessage());
                    }
                });

    }

    /**
     * Payloads of two characters or fewer, such as "{}" or "[]", are dropped before parsing and
     * produce neither an event nor an error.
     */
    public static rx.d<StatisticsModel> fetchStatisticsModel(String payload) {
        return rx.d.a(payload).b(new e<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                return isNotShort(s);
            }

            public Boolean isNotShort(String s) {
                return !TextUtils.isEmpty(s) && s.length() > 2;
            }
        }).d(new e<String, StatisticsModel>() {
            @Override
            public StatisticsModel call(String s) {
                return parse(s);
            }

            public StatisticsModel parse(String s) {
                return new Gson().fromJson(s, StatisticsModel.class);
            }
        });
    }
}
