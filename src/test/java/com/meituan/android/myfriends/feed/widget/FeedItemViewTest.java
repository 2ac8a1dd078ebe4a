package com.meituan.android.myfriends.feed.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannedString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.meituan.android.common.statistics.StatisticsHandler;
import com.meituan.android.common.statistics.network.NetworkController;
import com.meituan.android.myfriends.R;
import com.meituan.android.myfriends.feed.album.FeedAlbumActivity;
import com.meituan.android.myfriends.feed.album.FeedAlbumUtils;
import com.meituan.android.myfriends.feed.common.FeedCallback;
import com.meituan.android.myfriends.feed.common.FeedItem;
import com.meituan.android.myfriends.feed.common.FeedItemBinder;
import com.meituan.android.myfriends.feed.common.FeedRenderContext;
import com.meituan.android.myfriends.feed.model.FeedCommentItemModel;
import com.meituan.android.myfriends.feed.model.FeedCommentModel;
import com.meituan.android.myfriends.feed.model.FeedConsumeModel;
import com.meituan.android.myfriends.feed.model.FeedMgeModel;
import com.meituan.android.myfriends.feed.model.FeedModel;
import com.meituan.android.myfriends.feed.model.FeedPhotoModel;
import com.meituan.android.myfriends.feed.model.FeedPoiModel;
import com.meituan.android.myfriends.feed.model.FeedRecommendGroup;
import com.meituan.android.myfriends.feed.model.FeedRecommendLink;
import com.meituan.android.myfriends.feed.model.FeedUserModel;
import com.meituan.android.myfriends.feed.model.FeedYellowNoteModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import servers.CommonServicesServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feed card: what it shows of a feed, its photos opening the album, likes, comments and the note. */
@RunWith(RobolectricTestRunner.class)
public class FeedItemViewTest {
    private Activity activity;
    private FeedItemView item;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.myfriends_feed_item_view);
        item = (FeedItemView) activity.findViewById(R.id.feed_item);
    }

    private static FeedModel feed() {
        FeedModel model = new FeedModel("101", "local-1");
        model.feedType = 1;
        model.shopPower = 35;
        model.createdAt = "3天前";
        model.content = new SpannedString("好吃");
        model.feedUser = new FeedUserModel("u7", "小王", "http://127.0.0.1:9/a.png");
        model.feedPhotoModel = new FeedPhotoModel();
        model.feedPhotoModel.photos = new String[]{"http://127.0.0.1:9/w.h/1.png", "http://127.0.0.1:9/v.mp4", "http://127.0.0.1:9/w.h/3.png"};
        model.feedPhotoModel.thumbnailsPhotos = new String[]{"t1", "t2", "t3"};
        model.feedPhotoModel.types = new int[]{1, 2, 1};
        model.feedPhotoModel.titles = new String[3];
        model.feedPhotoModel.uploadTimes = new String[3];
        model.feedPoiModel = new FeedPoiModel();
        model.feedPoiModel.shopName = "小馆";
        FeedCommentModel comments = new FeedCommentModel("101", "local-1");
        comments.pvCount = 12;
        comments.likeCount = 2;
        comments.likeUsers.add(new FeedUserModel("u1", "甲", null));
        comments.likeUsers.add(new FeedUserModel("u2", "乙", null));
        for (int i = 0; i < 5; i++) {
            FeedCommentItemModel comment = new FeedCommentItemModel();
            comment.commentId = "c" + i;
            comment.content = "评论" + i;
            comment.fromUser = new FeedUserModel("u" + (10 + i), "丙" + i, null);
            comments.comments.add(comment);
        }
        comments.commentCount = 5;
        model.feedCommentModel = comments;
        FeedRecommendLink link = new FeedRecommendLink();
        link.url = "一起吃";
        model.recommendedInfos = new ArrayList<>(java.util.Collections.singletonList(link));
        return model;
    }

    private String text(int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void cardShowsTheFeedAndItsPhotoOpensTheAlbumWithoutTheVideo() {
        FeedModel model = feed();
        item.setOnPhotoClickExitAnimListener((pos, photos, rects) ->
                FeedAlbumUtils.startAlbumActivity(activity, pos, photos, 1, rects));
        item.setData(model);
        shadowOf(getMainLooper()).idle();

        assertEquals("小王", text(R.id.feed_user_name));
        assertEquals("3天前", text(R.id.feed_created_time));
        assertEquals("好吃", text(R.id.feed_content));
        assertEquals(3.5f, ((RatingBar) item.findViewById(R.id.shop_power)).getRating(), 0.01f);
        assertEquals(View.VISIBLE, item.findViewById(R.id.feed_poi).getVisibility());
        assertEquals(1, ((ViewGroup) item.findViewById(R.id.recommended_info_container)).getChildCount());
        assertEquals("浏览12次", text(R.id.feed_item_viewed_times));
        assertEquals("2人赞", text(R.id.feed_item_like_count));
        assertEquals("5条评论", text(R.id.feed_item_comment_count));
        ViewGroup grid = (ViewGroup) item.findViewById(R.id.feed_photos);
        assertEquals(3, grid.getChildCount());

        grid.getChildAt(2).performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.meituan.android.intent.action.myfriend_feed_album", album.getAction());
        assertEquals("http://127.0.0.1:9/w.h/3.png", album.getStringExtra("arg_selected_url"));
        assertEquals(2, album.getParcelableArrayListExtra("arg_feed_rect_photos").size());
        assertEquals(2, FeedAlbumActivity.pendingPhotos.get(0).photos.length);
        FeedAlbumActivity.pendingPhotos = null;

        // The video shows its cover with the play mark; a tap on it goes to the video listener.
        final String[] tapped = new String[1];
        item.setOnVideoClickListener((pos, url) -> tapped[0] = pos + " " + url);
        View video = grid.getChildAt(1);
        assertEquals(View.VISIBLE, video.findViewById(R.id.video_controller).getVisibility());
        video.performClick();
        assertEquals("1 http://127.0.0.1:9/v.mp4", tapped[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void likeIsCountedAtOnceSentToTheFeedServiceAndBroadcast() {
        final List<HashMap<String, String>> sent = new ArrayList<>();
        final List<Intent> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("com.meituan.android.myfriends.UPDATEFEED"));
        item.setAccountService(new Account(true));
        item.setFeedService(new FeedItemBinder() {
            @Override
            public void onPrepare(HashMap<String, String> mge, FeedRenderContext context) {
                sent.add(mge);
            }
        });
        item.setData(feed());

        item.findViewById(R.id.feed_item_like_btn_layout).performClick();
        assertEquals("3人赞", text(R.id.feed_item_like_count));
        assertTrue(item.findViewById(R.id.feed_item_like_btn).isSelected());
        assertEquals("1", sent.get(0).get("actiontype"));
        assertEquals("101", sent.get(0).get("mainid"));
        shadowOf(getMainLooper()).idle();
        FeedModel update = broadcasts.get(0).getParcelableExtra("feedModel");
        assertEquals(200, broadcasts.get(0).getIntExtra("type", 0));
        assertTrue(update.feedCommentModel.hasOwnLike);

        item.findViewById(R.id.feed_item_like_btn_layout).performClick();
        assertEquals("2人赞", text(R.id.feed_item_like_count));
        assertEquals("0", sent.get(1).get("actiontype"));
    }

    @Test
    public void deletingTheOwnFeedShowsProgressUntilTheFeedServiceAnswers() {
        final List<Boolean> progressShown = new ArrayList<>();
        item.setAccountService(new Account(true));
        item.setFeedService(new FeedItemBinder() {
            @Override
            public void onRefresh(HashMap<String, String> mge, FeedRenderContext context) {
                progressShown.add(ShadowDialog.getLatestDialog().isShowing());
            }
        });
        item.setData(feed());

        item.findViewById(R.id.feed_item_more_btn).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(java.util.Collections.singletonList(true), progressShown);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void likeWaitsForTheAccountWhenItIsNotReady() {
        Account account = new Account(false);
        item.setAccountService(account);
        item.setFeedService(new FeedItemBinder() {
        });
        item.setData(feed());

        item.findViewById(R.id.feed_item_like_btn_layout).performClick();
        assertEquals("2人赞", text(R.id.feed_item_like_count));
        assertTrue(account.callback != null);
    }

    @Test
    public void commentsShowThreeUntilExpandedAndAnAnonymousAuthorKeepsHisPage() {
        FeedModel model = feed();
        model.feedCommentModel.isAnonymous = true;
        item.setData(model);
        LinearLayout list = (LinearLayout) item.findViewById(R.id.feed_item_comment_list_content);
        assertEquals(4, list.getChildCount());
        assertEquals("查看全部5条评论", ((TextView) list.getChildAt(3)).getText().toString());

        list.getChildAt(3).performClick();
        assertEquals(6, list.getChildCount());
        assertEquals("收起评论", ((TextView) list.getChildAt(5)).getText().toString());

        item.findViewById(R.id.feed_user_avatar_layout).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        model.feedCommentModel.isAnonymous = false;
        item.findViewById(R.id.feed_user_avatar_layout).performClick();
        assertEquals("calmeren://www.meituan.com/userreview/?uid=u7",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void feedWithoutAUserShowsItsSubtitleAsTheSource() {
        FeedModel model = feed();
        model.feedUser = null;
        model.feedSubtitle = "附近的人";
        item.setData(model);
        assertEquals("附近的人", text(R.id.user_source));
    }

    @Test
    public void commentWithLineBreaksShowsThemAsLineBreaks() {
        FeedModel model = feed();
        model.feedCommentModel.comments.get(0).content = "第一行\n第二行";
        item.setData(model);
        LinearLayout list = (LinearLayout) item.findViewById(R.id.feed_item_comment_list_content);
        assertEquals("丙0：第一行\n第二行", ((TextView) list.getChildAt(0)).getText().toString());
    }

    @Test
    public void commentButtonWithoutAnAccountDoesNothing() {
        final List<String> actions = new ArrayList<>();
        item.setOnCommentListener((view, button, feedId, feedFrom, commentId, commentType, fromUser, toUser) ->
                actions.add(feedId));
        item.setData(feed());
        item.findViewById(R.id.feed_item_comment_btn_layout).performClick();
        assertTrue(actions.isEmpty());
    }

    @Test
    public void closedNoteStaysClosedUntilANoteThatIsStillRunning() {
        FeedModel model = feed();
        model.feedYellowNoteModel = new FeedYellowNoteModel();
        model.feedYellowNoteModel.text = "满减";
        model.feedYellowNoteModel.time = System.currentTimeMillis() - 1000;
        item.setData(model);
        View note = item.findViewById(R.id.feed_yellow_note_layout);
        assertEquals(View.VISIBLE, note.getVisibility());

        item.findViewById(R.id.feed_yellow_note_close).performClick();
        assertEquals(View.GONE, note.getVisibility());
        assertNull(model.feedYellowNoteModel);

        FeedModel again = feed();
        again.feedYellowNoteModel = new FeedYellowNoteModel();
        again.feedYellowNoteModel.text = "满减";
        again.feedYellowNoteModel.time = System.currentTimeMillis() - 1000;
        item.setData(again);
        assertEquals(View.GONE, note.getVisibility());
        again.feedYellowNoteModel.time = System.currentTimeMillis() + 86400000L;
        item.setData(again);
        assertEquals(View.VISIBLE, note.getVisibility());
    }

    @Test
    public void shopRelatedAndConsumeLinesOpenTheirLinksAndOneWithoutLinkOpensNothing() {
        FeedModel model = feed();
        model.feedPoiModel.jumpUrl = "imeituan://www.meituan.com/poi?id=5";
        FeedRecommendGroup group = new FeedRecommendGroup();
        group.lines = new ArrayList<>(java.util.Collections.singletonList(new SpannedString("同店推荐")));
        group.moreUrl = "imeituan://www.meituan.com/poi?id=6";
        model.recommendedGroups = new ArrayList<>(java.util.Collections.singletonList(group));
        model.feedConsumeModel = new FeedConsumeModel();
        model.feedConsumeModel.text = "人均 ¥50";
        model.feedConsumeModel.jumpUrl = "imeituan://www.meituan.com/deal?id=9";
        item.setData(model);
        item.findViewById(R.id.feed_poi).performClick();
        assertEquals("imeituan://www.meituan.com/poi?id=5", shadowOf(activity).getNextStartedActivity().getDataString());
        android.widget.ListView related = (android.widget.ListView) item.findViewById(R.id.feed_relevant_list);
        related.getAdapter().getView(0, null, related).findViewById(R.id.feed_relevant_view).performClick();
        assertEquals("imeituan://www.meituan.com/poi?id=6", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("人均 ¥50", text(R.id.feed_consume_normal));
        item.findViewById(R.id.feed_consume).performClick();
        Intent deal = shadowOf(activity).getNextStartedActivity();
        assertEquals("imeituan://www.meituan.com/deal?id=9", deal.getDataString());
        assertEquals(activity.getPackageName(), deal.getPackage());

        model.feedConsumeModel.jumpUrl = null;
        item.setData(model);
        assertEquals(View.VISIBLE, item.findViewById(R.id.feed_consume_abnormal).getVisibility());
        item.findViewById(R.id.feed_consume).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tapOnTheNameIsReportedWithThePartTappedAndTheFeedChannel() throws Exception {
        CommonServicesServer collector = new CommonServicesServer();
        NetworkController.server = collector.url();
        StatisticsHandler.reportDelay = 100;
        try {
            FeedModel model = feed();
            model.feedMgeModel = new FeedMgeModel();
            model.feedMgeModel.type = 4;
            model.feedMgeModel.reviewId = "101";
            model.feedMgeModel.feedType = 22;
            item.setData(model);
            item.findViewById(R.id.feed_user_name).performClick();
            StatisticsHandler.getInstance().flush();

            JSONObject lab = null;
            for (long end = System.currentTimeMillis() + 10000; lab == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
                for (String body : new ArrayList<>(collector.statistics)) {
                    JSONArray batch = new JSONArray(body);
                    for (int i = 0; i < batch.length(); i++) {
                        JSONObject evs = batch.getJSONObject(i).getJSONObject("evs");
                        if ("b_ejnhgmrl".equals(evs.optString("val_bid"))) {
                            lab = evs.getJSONObject("val_lab");
                        }
                    }
                }
            }
            assertEquals("用户名", lab.getString("title"));
            assertEquals("yingping", lab.getString("feedtype"));
            assertEquals("评价", lab.getString("typename"));
        } finally {
            collector.stop();
            NetworkController.server = null;
            StatisticsHandler.reportDelay = 15000;
        }
    }

    /** The signed-in user as the card sees it: id in the title, name in the subtitle. */
    private static class Account implements FeedItem {
        private final boolean ready;
        FeedCallback callback;

        Account(boolean ready) {
            this.ready = ready;
        }

        @Override
        public String getId() {
            return "http://127.0.0.1:9/me.png";
        }

        @Override
        public boolean isEnabled() {
            return ready;
        }

        @Override
        public String getTitle() {
            return "u9";
        }

        @Override
        public String getSubtitle() {
            return "我";
        }

        @Override
        public void setCallback(FeedCallback callback) {
            this.callback = callback;
        }
    }
}
