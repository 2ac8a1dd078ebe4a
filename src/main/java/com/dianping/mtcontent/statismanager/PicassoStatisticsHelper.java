/*
 * Turns Picasso statistics JSON into tracker calls. fetchStatisticsModel wraps the payload in an
 * Observable that drops empty or very short strings and parses the rest with Gson.
 * reportStatistics filters the model by event type, maps it to a PicassoStatisticModelHelper
 * carrying bid, cid, page parameters and ad-lab data, and calls PicassoTracker.trackView on the
 * main thread. valLabToUserInfo does the field-by-field copy from the model's val_lab bean into
 * PageParams. reportStatistics subscribes at once and returns the Subscription, and failures end
 * in a logged error rather than an exception to the caller.
 */
package com.dianping.mtcontent.statismanager;

import android.text.TextUtils;
import android.view.View;

import com.dianping.diting.PageParams;
import com.dianping.diting.ParamKey;
import com.dianping.ditingpicasso.AdLabInfo;
import com.dianping.picassobox.model.StatisticsModel;
import com.google.gson.Gson;

import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class PicassoStatisticsHelper {
    public static PageParams toUserInfo(StatisticsModel source) {
        // The source must be non-null; its val_lab bean may be null, which yields empty
        // parameters.
        return valLabToUserInfo(source.getVallab());
    }

    /**
     * A null bean gives an empty PageParams. Several stored keys differ from the field names: topic_id goes
     * under "stopic_id", feed_id under "ugc_feed_id" and expert_id under "experiment". Custom
     * entries are added last.
     */
    public static PageParams valLabToUserInfo(StatisticsModel.ValLabBean valLabBean) {
        PageParams userInfo = new PageParams();
        if (valLabBean != null) {
            putIfNotNull(userInfo, ParamKey.QUERY_ID, valLabBean.query_id);
            putIfNotNull(userInfo, ParamKey.SORT_ID, valLabBean.sort_id);
            putIfNotNull(userInfo, ParamKey.KEYWORD, valLabBean.keyword);
            putIfNotNull(userInfo, ParamKey.DEALGROUP_ID, valLabBean.dealgroup_id);
            putIfNotNull(userInfo, ParamKey.DEAL_ID, valLabBean.deal_id);
            putIfNotNull(userInfo, ParamKey.CAT_ID, valLabBean.cat_id);
            putIfNotNull(userInfo, ParamKey.COUPON_ID, valLabBean.coupon_id);
            putIfNotNull(userInfo, ParamKey.ORDER_ID, valLabBean.order_id);
            putIfNotNull(userInfo, ParamKey.REGION_ID, valLabBean.region_id);
            putIfNotNull(userInfo, ParamKey.BOOK_ID, valLabBean.book_id);
            putIfNotNull(userInfo, ParamKey.BIZ_ID, valLabBean.biz_id);
            putIfNotNull(userInfo, ParamKey.CHECKIN_ID, valLabBean.checkin_id);
            putIfNotNull(userInfo, ParamKey.BOOK_ID, valLabBean.book_id);
            // Fields written with putIfNotEmpty go in as custom attributes under string keys
            // rather than typed ParamKey entries.
            putIfNotEmpty(userInfo, "book_status", valLabBean.book_status);
            putIfNotNull(userInfo, ParamKey.MEMBER_CARD_ID, valLabBean.member_card_id);
            putIfNotNull(userInfo, ParamKey.GOODS_ID, valLabBean.goods_id);
            putIfNotNull(userInfo, ParamKey.CTPOI, valLabBean.ctpoi);
            putIfNotNull(userInfo, ParamKey.POI_ID, valLabBean.poi_id);
            putIfNotNull(userInfo, ParamKey.REVIEW_ID, valLabBean.review_id);
            putIfNotNull(userInfo, ParamKey.INDEX, valLabBean.index);
            putIfNotNull(userInfo, ParamKey.TITLE, valLabBean.title);
            putIfNotNull(userInfo, ParamKey.AD_ID, valLabBean.ad_id);
            putIfNotNull(userInfo, ParamKey.SECTION_INDEX, valLabBean.section_index);
            putIfNotNull(userInfo, ParamKey.PREPAY_INFO, valLabBean.prepay_info);
            putIfNotNull(userInfo, ParamKey.BU_ID, valLabBean.bu_id);
            putIfNotNull(userInfo, ParamKey.ACTIVITY_ID, valLabBean.activity_id);
            putIfNotNull(userInfo, ParamKey.SEARCH_ID, valLabBean.search_id);
            putIfNotNull(userInfo, ParamKey.SELECT_ID, valLabBean.select_id);
            putIfNotNull(userInfo, ParamKey.CINEMA_ID, valLabBean.cinema_id);
            putIfNotNull(userInfo, ParamKey.MAITON_ID, valLabBean.maiton_id);
            putIfNotNull(userInfo, ParamKey.STID, valLabBean.stid);
            putIfNotNull(userInfo, ParamKey.MOVIE_ID, valLabBean.movie_id);
            putIfNotEmpty(userInfo, "stopic_id", valLabBean.topic_id);
            putIfNotEmpty(userInfo, "service_id", valLabBean.service_id);
            putIfNotEmpty(userInfo, "trace_id", valLabBean.trace_id);
            putIfNotEmpty(userInfo, "target_user_id", valLabBean.target_user_id);
            putIfNotEmpty(userInfo, "abtest", valLabBean.abtest);
            putIfNotEmpty(userInfo, "ugc_feed_id", valLabBean.feed_id);
            putIfNotEmpty(userInfo, "experiment", valLabBean.expert_id);
            // A null or empty custom map adds nothing.
            if (valLabBean.custom != null && valLabBean.custom.size() > 0) {
                for (Map.Entry<String, String> entry : valLabBean.custom.entrySet()) {
                    userInfo.putCustomAttr(entry.getKey(), entry.getValue());
                }
            }
        }

        return userInfo;
    }

    /**
     * Non-null values are stored by toString(), so an Integer 42 becomes "42".
     */
    private static void putIfNotNull(PageParams pageParams, ParamKey key, Object value) {
        if (value != null) {
            pageParams.putAttr(key, value.toString());
        }
    }

    /**
     * Checks the key for emptiness and the value only for null, so an empty value string is still
     * stored.
     */
    private static void putIfNotEmpty(PageParams pageParams, String key, Object value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            pageParams.putCustomAttr(key, value.toString());
        }
    }

    // type 1 reports the view bid, type 2 the tap bid
    public static Subscription reportStatistics(String hostId, View view, String json, int type) {
        // Filtering, Gson parsing and mapping run on an io thread and trackView on the main
        // thread; the returned Subscription can cancel the work, and PicassoStatisticsProvider
        // discards it.
        return fetchStatisticsModel(json).filter(new Func1<StatisticsModel, Boolean>() {
            @Override
            public Boolean call(StatisticsModel sm) {
                return isTrackable(sm);
            }

            public Boolean isTrackable(StatisticsModel sm) {
                boolean trackable = false;
                // Type 2 keeps models with a tap bid and type 1 models with a view bid; a null
                // model, a missing bid or any other type drops the event, as with the payload
                // "null", which Gson parses to a null model.
                if (type == 2) {
                    trackable = sm == null || sm.getTap_bid() == null ? false : true;
                } else if (type == 1) {
                    trackable = sm == null || sm.getView_bid() == null ? false : true;
                }

                return Boolean.valueOf(trackable);
            }
        }).map(new Func1<StatisticsModel, PicassoStatisticModelHelper>() {
            @Override
            public PicassoStatisticModelHelper call(StatisticsModel sm) {
                return toHelper(sm);
            }

            public PicassoStatisticModelHelper toHelper(StatisticsModel sm) {
                // An empty AdLabInfo is sent when the model has no ad_lab, so adLabInfo is never
                // null here.
                AdLabInfo adLabInfo = new AdLabInfo();
                if (sm.getAd_lab() != null) {
                    adLabInfo.feedback = sm.getAd_lab().feedback;
                    adLabInfo.adviewurl = sm.getAd_lab().adviewurl;
                    adLabInfo.adclickurl = sm.getAd_lab().adclickurl;
                    adLabInfo.extra = sm.getAd_lab().extra;
                }
                String bid = "";
                // Only types 1 and 2 pass the earlier filter, so bid ends up as the view or tap
                // bid.
                if (type == 2) {
                    bid = sm.getTap_bid();
                } else if (type == 1) {
                    bid = sm.getView_bid();
                }
                // The cid becomes the page id of the parameters and is also stored on the helper.
                PageParams pageParams = toUserInfo(sm);
                if (pageParams != null) {
                    pageParams.setPageId(sm.getCid());
                }
                return new PicassoStatisticModelHelper(bid, sm.getCid(), pageParams, adLabInfo);
            }
        }).filter(new Func1<PicassoStatisticModelHelper, Boolean>() {
            @Override
            public Boolean call(PicassoStatisticModelHelper model) {
                return isComplete(model);
            }

            public Boolean isComplete(PicassoStatisticModelHelper model) {
                return model.userInfo != null || model.adLabInfo != null;
            }
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<PicassoStatisticModelHelper>() {
                    @Override
                    public void call(PicassoStatisticModelHelper helper) {
                        onNext(helper);
                    }

                    public void onNext(PicassoStatisticModelHelper helper) {
                        if (helper != null) {
                            com.dianping.ditingpicasso.PicassoTracker.trackView(view, helper.bid, helper.userInfo, Integer.MAX_VALUE, null, type, helper.adLabInfo);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    public void onError(Throwable e) {
                        // Parsing and mapping errors end here; the message carries the type and
                        // hostId so a bad payload can be traced to its host.
                        com.dianping.codelog.CodeLogger.error(PicassoStatisticsHelper.class, "PicassoBox_StatisticsModel：" + type + ",hostID:" + hostId+",fromJson_error:" + e.getMessage());
                    }
                });

    }

    /**
     * Emits at most one model per payload; filtering and parsing run on the thread that
     * subscribes, which reportStatistics sets to io.
     */
    public static Observable<StatisticsModel> fetchStatisticsModel(String payload) {
        return Observable.just(payload).filter(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                return isNotShort(s);
            }

            public Boolean isNotShort(String s) {
                // Requiring more than 2 characters drops "{}" and "[]" along with null and "".
                return !TextUtils.isEmpty(s) && s.length() > 2;
            }
        }).map(new Func1<String, StatisticsModel>() {
            @Override
            public StatisticsModel call(String s) {
                return parse(s);
            }

            public StatisticsModel parse(String s) {
                // Malformed JSON throws here and reaches the subscriber's error action.
                return new Gson().fromJson(s, StatisticsModel.class);
            }
        });
    }
}
