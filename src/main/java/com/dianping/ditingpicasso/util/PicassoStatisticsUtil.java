/*
 * Sends analytics events for a Picasso view from a JSON statistics string, and turns the string's
 * "vallab" part into PageParams. parseStatisticsModel emits the parsed StatisticsModel.
 * sendStatistics keeps only models that carry the bid for the event type and pairs the bid with
 * PageParams and AdLabInfo. It then calls PicassoTracker.trackView on the Android main thread.
 * Parsing and mapping run on a shared cached-thread scheduler, and any error in the chain is
 * logged with the host's alias. The buildUserInfo methods copy each non-null bean field into
 * PageParams through the two putParam overloads.
 */
package com.dianping.ditingpicasso.util;

import android.text.TextUtils;
import android.view.View;

import com.dianping.codelog.CodeLogger;
import com.dianping.diting.ParamKey;
import com.dianping.diting.PageParams;
import com.dianping.ditingpicasso.AdLabInfo;
import com.dianping.ditingpicasso.PicassoStatisticModelWrapper;
import com.dianping.ditingpicasso.PicassoTracker;
import com.dianping.picassobox.model.StatisticsModel;
import com.dianping.picassocontroller.vc.ControllerRegistry;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.google.gson.Gson;

import java.util.Map;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.internal.schedulers.CachedThreadScheduler;
import rx.internal.util.RxThreadFactory;

public class PicassoStatisticsUtil {
    /**
     * Shared by parseStatisticsModel; buildUserInfoFromJson creates its own Gson instead.
     */
    static Gson gson = new Gson();
    /**
     * A cached thread pool with named threads; sendStatistics subscribes on it, so JSON parsing
     * and PageParams building happen off the main thread.
     */
    static Scheduler statisticsScheduler = new CachedThreadScheduler(new RxThreadFactory("RxStatisticScheduler-"));


    /**
     * Never returns null: empty input, a parse exception (logged) and a JSON "null" all give an
     * empty PageParams.
     */
    public static PageParams buildUserInfoFromJson(String jsonVallab) {
        if (TextUtils.isEmpty(jsonVallab)) {
            return new PageParams();
        }
        StatisticsModel.ValLabBean valLabBean = null;
        try {
            valLabBean = new Gson().fromJson(jsonVallab, StatisticsModel.ValLabBean.class);
        } catch (Exception e) {
            CodeLogger.error(PicassoStatisticsUtil.class, "transformDTUserInfoByMap error:" + e.getLocalizedMessage());
        }
        if (valLabBean == null) {
            return new PageParams();
        }
        return buildUserInfoFromBean(valLabBean);

    }


    /**
     * statisticsModel must not be null because it is dereferenced directly; a null vallab gives an
     * empty PageParams.
     */
    public static PageParams buildUserInfo(StatisticsModel statisticsModel) {
        return buildUserInfoFromBean(statisticsModel.getVallab());
    }

    /**
     * Fields with ParamKey constants go through putAttr and string-keyed fields go through
     * putCustomAttr; null fields are skipped, so a missing field adds no attribute. The result is
     * never null.
     */
    public static PageParams buildUserInfoFromBean(StatisticsModel.ValLabBean value_model) {
        PageParams userInfo = new PageParams();
        if (value_model != null) {
            putParam(userInfo, ParamKey.QUERY_ID, value_model.query_id);
            putParam(userInfo, ParamKey.SORT_ID, value_model.sort_id);
            putParam(userInfo, ParamKey.KEYWORD, value_model.keyword);
            putParam(userInfo, ParamKey.DEALGROUP_ID, value_model.dealgroup_id);
            putParam(userInfo, ParamKey.DEAL_ID, value_model.deal_id);
            putParam(userInfo, ParamKey.CAT_ID, value_model.cat_id);
            putParam(userInfo, ParamKey.COUPON_ID, value_model.coupon_id);
            putParam(userInfo, ParamKey.ORDER_ID, value_model.order_id);
            putParam(userInfo, ParamKey.REGION_ID, value_model.region_id);
            putParam(userInfo, ParamKey.BOOK_ID, value_model.book_id);
            putParam(userInfo, ParamKey.BIZ_ID, value_model.biz_id);
            putParam(userInfo, ParamKey.CHECKIN_ID, value_model.checkin_id);
            putParam(userInfo, ParamKey.BOOK_ID, value_model.book_id);
            putParam(userInfo, "book_status", value_model.book_status);
            putParam(userInfo, ParamKey.MEMBER_CARD_ID, value_model.member_card_id);
            putParam(userInfo, ParamKey.GOODS_ID, value_model.goods_id);
            putParam(userInfo, ParamKey.CTPOI, value_model.ctpoi);
            putParam(userInfo, ParamKey.POI_ID, value_model.poi_id);
            putParam(userInfo, ParamKey.REVIEW_ID, value_model.review_id);
            putParam(userInfo, ParamKey.INDEX, value_model.index);
            putParam(userInfo, ParamKey.TITLE, value_model.title);
            putParam(userInfo, ParamKey.AD_ID, value_model.ad_id);
            putParam(userInfo, ParamKey.SECTION_INDEX, value_model.section_index);
            putParam(userInfo, ParamKey.PREPAY_INFO, value_model.prepay_info);
            putParam(userInfo, ParamKey.BU_ID, value_model.bu_id);
            putParam(userInfo, ParamKey.ACTIVITY_ID, value_model.activity_id);
            putParam(userInfo, ParamKey.SEARCH_ID, value_model.search_id);
            putParam(userInfo, ParamKey.SELECT_ID, value_model.select_id);
            putParam(userInfo, ParamKey.CINEMA_ID, value_model.cinema_id);
            putParam(userInfo, ParamKey.MAITON_ID, value_model.maiton_id);
            putParam(userInfo, ParamKey.STID, value_model.stid);
            putParam(userInfo, ParamKey.MOVIE_ID, value_model.movie_id);
            putParam(userInfo, "stopic_id", value_model.topic_id);
            putParam(userInfo, "service_id", value_model.service_id);
            putParam(userInfo, "trace_id", value_model.trace_id);
            putParam(userInfo, "target_user_id", value_model.target_user_id);
            putParam(userInfo, "abtest", value_model.abtest);
            putParam(userInfo, "ugc_feed_id", value_model.feed_id);
            putParam(userInfo, "experiment", value_model.expert_id);
            putParam(userInfo, "category", value_model.category);
            putParam(userInfo, "channel", value_model.channel);
            putParam(userInfo, ParamKey.SHOP_UUID, value_model.shopuuid);
            putParam(userInfo, "spu_id", value_model.spu_id);

            // Two custom keys are reserved and steer the PageParams itself; every other entry
            // becomes a custom attribute. For example,
            // {"isEnableHash":"1","signature":"abc","x":"y"} gives enabled=true, page tag "abc"
            // and custom attribute x=y. Any isEnableHash value other than "1" sets enabled=false.
            if (value_model.custom != null && value_model.custom.size() > 0) {
                for (Map.Entry<String, String> entry : value_model.custom.entrySet()) {
                    if (entry.getKey().equals("isEnableHash")) {
                        userInfo.setEnabled(entry.getValue().equals("1"));
                    } else if (entry.getKey().equals("signature")) {
                        userInfo.setPageTag(entry.getValue());
                    } else {
                        userInfo.putCustomAttr(entry.getKey(), entry.getValue());
                    }
                }
            }
        }

        return userInfo;
    }

    /**
     * The value is stored as its toString(), so a numeric id such as 42 becomes "42".
     */
    private static void putParam(PageParams userInfo, ParamKey paramKey, Object value) {
        if (value != null) {
            userInfo.putAttr(paramKey, value.toString());
        }
    }

    /**
     * Skips the put when the key is null or empty as well as when the value is null.
     */
    private static void putParam(PageParams params, String key, Object value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            params.putCustomAttr(key, value.toString());
        }
    }


    /**
     * Returns at once; the work runs asynchronously, and the returned Subscription lets the caller
     * cancel it. Any eventType other than 1 or 2 is filtered out, so nothing is tracked and
     * nothing is logged.
     */
    public static Subscription sendStatistics(String hostId, View view, String statisticsVal, int eventType) {
        return parseStatisticsModel(statisticsVal).filter(new Func1<StatisticsModel, Boolean>() {
            @Override
            public Boolean call(StatisticsModel statisticsModel) {
                // eventType 2 is a tap, 1 is a view
                if (eventType == 2) {
                    // Drops null models and models without the bid for this event. For example, a
                    // tap (2) whose tap_bid is null emits nothing and raises no error.
                    return statisticsModel == null ? false : statisticsModel.getTap_bid() == null ? false : true;
                } else if (eventType == 1) {
                    return statisticsModel == null ? false : statisticsModel.getView_bid() == null ? false : true;
                }
                return false;
            }
        }).map(new Func1<StatisticsModel, PicassoStatisticModelWrapper>() {
            @Override
            public PicassoStatisticModelWrapper call(StatisticsModel statisticsModel) {

                // Filled from ad_lab when present; otherwise it stays an empty AdLabInfo.
                AdLabInfo adLabInfo = new AdLabInfo();
                if (statisticsModel.getAd_lab() != null) {
                    adLabInfo.feedback = statisticsModel.getAd_lab().feedback;
                    adLabInfo.adviewurl = statisticsModel.getAd_lab().adviewurl;
                    adLabInfo.adclickurl = statisticsModel.getAd_lab().adclickurl;
                    adLabInfo.extra = statisticsModel.getAd_lab().extra;
                }

                // Picked with the same eventType test as the filter above, so for events 1 and 2
                // the bid is the non-null one that passed.
                String bid = "";
                if (eventType == 2) {
                    bid = statisticsModel.getTap_bid();
                } else if (eventType == 1) {
                    bid = statisticsModel.getView_bid();
                }
                // The cid serves both as the page id inside PageParams and as the wrapper's own
                // cid.
                PageParams userInfo = PicassoStatisticsUtil.buildUserInfo(statisticsModel);

                if (userInfo != null) {// TODO: check cid null
                    userInfo.setPageId(statisticsModel.getCid());
                }

                return new PicassoStatisticModelWrapper(bid, statisticsModel.getCid(), userInfo, adLabInfo);
            }
        }).filter(new Func1<PicassoStatisticModelWrapper, Boolean>() {
            @Override
            public Boolean call(PicassoStatisticModelWrapper picassoStatisticModelWrapper) {
                return picassoStatisticModelWrapper.userInfo != null || picassoStatisticModelWrapper.adLabInfo != null;
            }
        }).subscribeOn(statisticsScheduler).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<PicassoStatisticModelWrapper>() {
            @Override
            public void call(PicassoStatisticModelWrapper picassoStatisticModelWrapper) {
                // Runs on the main thread because of observeOn, so trackView can touch the View.
                if (picassoStatisticModelWrapper != null) {
                    PicassoTracker.trackView(view, picassoStatisticModelWrapper.bid, picassoStatisticModelWrapper.userInfo, Integer.MAX_VALUE, null, eventType, picassoStatisticModelWrapper.adLabInfo);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Reached for exceptions anywhere in the chain, such as Gson's syntax errors on
                // malformed JSON. The alias stays "UnKnown" unless the registry returns a
                // PicassoHost for hostId.
                String alias = "UnKnown";
                if (ControllerRegistry.findHost(hostId) instanceof PicassoHost) {
                    alias = ((PicassoHost) ControllerRegistry.findHost(hostId)).alias;
                }
                CodeLogger.error(PicassoStatisticsUtil.class, "PicassoStatistics alias: " + alias + ", eventType:" + eventType + " ,hostID:" + hostId + " ,fromJson_error:" + throwable.getMessage());
            }
        });
    }

    /**
     * Lazy: parsing happens only on subscription, on whichever scheduler the subscriber picks.
     * Strings that are null, empty or at most two characters emit nothing, so "{}" (length 2)
     * never reaches Gson.
     */
    public static Observable<StatisticsModel> parseStatisticsModel(String statisticsVal) {
        return Observable.just(statisticsVal).filter(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                return !TextUtils.isEmpty(s) && s.length() > 2;
            }
        }).map(new Func1<String, StatisticsModel>() {
            @Override
            public StatisticsModel call(String s) {
                // Malformed JSON throws here and ends the stream with onError. The input "null"
                // yields a null model, which the filter in sendStatistics drops.
                return gson.fromJson(s, StatisticsModel.class);
            }
        });
    }

}
