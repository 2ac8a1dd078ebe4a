/*
 * Builds click-analytics payloads for feed items and sends them through the statistics library.
 * reportFeedClick picks one payload shape from the model's type, fills a map from the model's
 * fields and sends it under a fixed bid string. getStateText, getFeedChannel and getMgeBid turn
 * numeric codes into labels or keys for those maps. Some paths also store a copy of the payload,
 * tagged with a "bid" entry, in the "group" channel's tag, keyed by the page name or a fixed cid.
 * Everything is static and keeps no state of its own.
 */
package com.meituan.android.myfriends.feed.utils;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.StatisticsUtils;
import com.meituan.android.myfriends.R;
import com.meituan.android.myfriends.feed.model.FeedMgeModel;
import com.meituan.android.singleton.ContextHolder;

import java.util.HashMap;
import java.util.Map;

public class FeedMgeUtils {

    private static final com.meituan.android.base.util.TypeReferences.TypeReference<Map<String, Object>> MAP_TYPE_REFERENCE = new com.meituan.android.base.util.TypeReferences.TypeReference<Map<String, Object>>() {};
    private static final com.meituan.android.base.util.TypeReferences.PlainReference PLAIN_REFERENCE = new com.meituan.android.base.util.TypeReferences.PlainReference() {};

    private static final String BID = "bid";
    private static final String GROUP = "group";

    /**
     * Fixed identifiers handed to the statistics calls: the B_ values are passed as bids, and
     * C_COMMENT_BOX and C_DAPING_MOVIE are used as cid or group-tag keys.
     */
    private static final String C_COMMENT_BOX = "c_ym0vg6jw";
    private static final String B_COMMENT_BOX = "b_5fylmlnt";
    private static final String B_COMMENT_CONTENT = "b_ejnhgmrl";
    private static final String B_RECOMMEND_FEED = "b_kqw6dyco";
    private static final String B_POI_PHOTO = "b_aFzzM";
    private static final String B_CONSUME = "b_pmq1xk4s";
    private static final String B_RECOMMEND_FRIEND = "b_h33zjo8p";
    private static final String B_DAPING_MOVIE = "b_4omp1h9q";
    private static final String C_DAPING_MOVIE = "c_wonv8dgl";
    private static final String B_TAKEOUT_FEED = "b_g946p19v";


    /**
     * Sends val as a click under B_CONSUME, then, only when the statistics library reports a
     * non-empty current page name, stores a copy of val under that page name in the "group" tag.
     */
    public static void reportPageEvent(Map<String, Object> val) {
        com.meituan.android.base.util.StatisticsUtils.clickEvent(B_CONSUME, val).send();
        String pageName = Statistics.getPageName();
        if (!TextUtils.isEmpty(pageName)) {
            HashMap<String, Object> groupValue = new HashMap<>();
            HashMap<String, Object> customMap = new HashMap<>();
            customMap.put(BID, B_CONSUME);
            // putAll runs after the bid entry, so a "bid" key already in val replaces B_CONSUME in
            // the stored copy.
            customMap.putAll(val);
            groupValue.put(pageName, customMap);
            Statistics.getChannel(GROUP).updateTag(GROUP, groupValue);
        }
    }

    /**
     * A null model is ignored, and a model whose type is not 1 to 5 builds a map but sends
     * nothing.
     */
    public static void reportFeedClick(FeedMgeModel model) {
        if (model == null) {
            return;
        }
        int feedType = model.type;
        Map<String, Object> map = new HashMap<>();
        if (feedType == 1) {
            map.put("id", model.id);
            // referType 0 is reported as "poi" and any other value as "deal".
            map.put("type", model.referType == 0 ? "poi" : "deal");
            map.put("title", getStateText(model.clickType));
            map.put("typename", model.typeName);
            map.put("reviewID", model.reviewId);
            // The feed position goes out as the third argument, in string form.
            StatisticsUtils.mgeClickEvent(B_POI_PHOTO, map, Integer.toString(model.index));
        } else if (feedType == 5) {
            map.put("id", model.id);
            map.put("type", model.referType == 0 ? "poi" : "deal");
            map.put("search_text", model.searchText);
            map.put("index", model.index);
            map.put("reviewID", model.reviewId);
            map.put("title", getStateText(model.clickType));
            // Unlike the other branches, this event is bound to the model's pageInfoKey and the
            // fixed C_DAPING_MOVIE cid.
            com.meituan.android.base.util.StatisticsUtils.clickEvent(B_DAPING_MOVIE, map).withCid(model.pageInfoKey, C_DAPING_MOVIE).send();
        } else if (feedType == 3) {
            map.put("refertype", model.referType);
            map.put("referid", model.reviewId);
            // The bid comes from clickType: for example 3 gives B_RECOMMEND_FRIEND, while 4 has no
            // case and yields null.
            com.meituan.android.base.util.StatisticsUtils.clickEvent(getMgeBid(model.clickType), map).send();
        } else if (feedType == 4) {
            map.put("userid", model.userId);
            map.put("reviewid", model.reviewId);
            // Feed type 22 gives "yingping", 26 gives "waimai", and anything else gives "group".
            map.put("feedtype", getFeedChannel(model.feedType));
            map.put("typename", ContextHolder.getContext().getResources().getString(R.string.myfriends_feed_ugc_mge_type));
            map.put("title", getStateText(model.clickType));
            StatisticsUtils.mgeClickEvent(B_COMMENT_CONTENT, map, String.valueOf(model.index));
        } else if (feedType == 2) {
            map.put("feedType", model.feedType);
            map.put("title", getStateText(model.clickType));
            map.put("reviewid", model.reviewId);
            // Platform code 200 is reported as "DP"; every other code, including 0, is reported as
            // "MT".
            map.put("platform", model.platform == 200 ? "DP" : "MT");
            map.put("poi_id", model.poiId);
            Statistics.getChannel().writeModelClick(model.pageInfoKey, B_COMMENT_BOX, map);
            // Only clickType 8 also stores the payload in the group tag. The bid entry is put into
            // the same map after the click has been written, and the map is then stored under
            // C_COMMENT_BOX.
            if (model.clickType == 8) {
                Map<String, Object> groupMap = new HashMap<>();
                map.put(BID, B_COMMENT_BOX);
                groupMap.put(C_COMMENT_BOX, map);
                Statistics.getChannel(GROUP).updateTag(GROUP, groupMap);
            }
        }
    }


    /**
     * Click types 1 and 2 share one bid, 3 and 5 each have their own, and any other value returns
     * null.
     */
    private static String getMgeBid(int refer) {
        String bid = null;
        switch (refer) {
            case 1:
            case 2:
                bid = B_RECOMMEND_FEED;
                break;
            case 3:
                bid = B_RECOMMEND_FRIEND;
                break;
            case 5:
                bid = B_TAKEOUT_FEED;
                break;
        }
        return bid;
    }

    /**
     * The default case returns the GROUP constant, so unknown feed types report as "group".
     */
    public static String getFeedChannel(int feedType) {
        String feedChannel;
        switch (feedType) {
            case 22:
                feedChannel = "yingping";
                break;
            case 26:
                feedChannel = "waimai";
                break;
            default:
                feedChannel = GROUP;
                break;
        }
        return feedChannel;
    }

    /**
     * States 1 to 27 each return one localized label from the app resources; any other state
     * returns an empty string without touching the context.
     */
    public static String getStateText(int state) {
        // Read before the switch but used only inside a matching case, so ContextHolder must hold
        // a context whenever the state is 1 to 27.
        Context context = ContextHolder.getContext();
        String text = "";
        switch (state) {
            case 1:
                text = context.getResources().getString(R.string.myfriends_feed_item_view_state_avatar);
                break;
            case 2:
                text = context.getResources().getString(R.string.myfriends_feed_item_view_state_username);
                break;
            case 3:
                text = context.getResources().getString(R.string.myfriends_feed_item_view_state_content);
                break;
            case 4:
                text = context.getResources().getString(R.string.myfriends_feed_item_view_state_video);
                break;
            case 5:
                text = context.getResources().getString(R.string.myfriends_feed_item_view_state_photo);
                break;
            case 6:
                text = context.getResources().getString(R.string.myfriends_feed_item_view_state_like);
                break;
            case 7:
                text = context.getResources().getString(R.string.myfriends_feed_item_view_state_comment);
                break;
            case 8:
                text = context.getResources().getString(R.string.myfriends_feed_item_view_state_poi);
                break;
            case 9:
                text = context.getResources().getString(R.string.myfriends_feed_item_view_state_unlike);
                break;
            case 10:
                text = context.getResources().getString(R.string.myfriends_feed_item_view_state_send);
                break;
            case 11:
                text = context.getResources().getString(R.string.myfriends_feed_item_view_state_more);
                break;
            case 12:
                text = context.getResources().getString(R.string.myfriends_feed_item_view_state_modify);
                break;
            case 13:
                text = context.getResources().getString(R.string.myfriends_feed_item_view_state_anonymous);
                break;
            case 14:
                text = context.getResources().getString(R.string.myfriends_feed_item_view_state_delete);
                break;
            case 15:
                text = context.getResources().getString(R.string.myfriends_feed_item_view_state_share);
                break;
            case 16:
                text = context.getResources().getString(R.string.myfriends_feed_item_view_state_cancel);
                break;
            case 17:
                text = context.getResources().getString(R.string.myfriends_feed_item_view_state_movie);
                break;
            case 18:
                text = context.getResources().getString(R.string.myfriends_feed_item_view_state_recommend);
                break;
            case 19:
                text = context.getResources().getString(R.string.myfriends_feed_item_view_state_consume);
                break;
            case 20:
                text = context.getResources().getString(R.string.myfriends_feed_item_view_state_cancel_anonymous);
                break;
            case 21:
                text = context.getResources().getString(R.string.myfriends_feed_item_view_state_cancel_report);
                break;
            case 22:
                text = context.getResources().getString(R.string.myfriends_feed_item_view_state_takeout);
                break;
            case 23:
                text = context.getResources().getString(R.string.myfriends_feed_item_view_state_like_user);
                break;
            case 24:
                text = context.getResources().getString(R.string.myfriends_feed_item_view_state_comment_user);
                break;
            case 25:
                text = context.getResources().getString(R.string.myfriends_feed_item_view_state_content_recommend);
                break;
            case 26:
                text = context.getResources().getString(R.string.myfriends_feed_item_view_state_comment_box);
                break;
            case 27:
                text = context.getResources().getString(R.string.myfriends_feed_item_view_state_comment_Text);
                break;
        }

        return text;
    }


}
