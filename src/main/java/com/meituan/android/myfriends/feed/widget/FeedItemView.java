/*
 * Renders one feed entry, held in a FeedModel, as a vertical stack of sections: user header, text
 * with expand and translate controls, details, photos, consume strip, links, tags, note and a
 * comment bar. Inflation calls onFinishInflate to look up child views and wire the expand and
 * translate buttons. The host then sets style, listeners and services, and calls setData, which
 * runs a fixed sequence of bind steps that each show or hide one section. ViewStub sections are
 * inflated at most once and then reused. Expand state, translation state and measured line count
 * are written back onto the FeedModel, and every intent started here is limited to the app's own
 * package.
 */
package com.meituan.android.myfriends.feed.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dianping.imagemanager.DPNetworkImageView;
import com.meituan.android.base.util.StatisticsUtils;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.myfriends.R;
import com.meituan.android.myfriends.common.utils.DisplayUtils;
import com.meituan.android.myfriends.common.utils.ToastUtils;
import com.meituan.android.myfriends.feed.album.FeedAlbumUtils;
import com.meituan.android.myfriends.feed.common.FeedExpandable;
import com.meituan.android.myfriends.feed.common.FeedItem;
import com.meituan.android.myfriends.feed.common.FeedItemBinder;
import com.meituan.android.myfriends.feed.model.FeedExtraTag;
import com.meituan.android.myfriends.feed.model.FeedModel;
import com.meituan.android.myfriends.feed.model.FeedPhotoModel;
import com.meituan.android.myfriends.feed.model.FeedRecommendGroup;
import com.meituan.android.myfriends.feed.model.FeedRecommendLink;
import com.meituan.android.myfriends.feed.utils.FeedMgeUtils;
import com.meituan.android.myfriends.feed.utils.FeedStorageUtils;
import com.meituan.android.myfriends.feed.widget.inner.CenteredImageSpan;
import com.meituan.android.myfriends.feed.widget.inner.FeedItemRef;
import com.meituan.android.time.TimeProvider;
import com.sankuai.common.utils.ColorUtils;
import com.sankuai.model.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * FeedItemView 点评动态点评展示
 */
public final class FeedItemView extends LinearLayout implements View.OnClickListener,
        FeedGridPhotoView.GridPhotoClickListener, FeedGridPhotoView.GridPhotoExitAnimListener {

    /**
     * Child views are looked up once in bindViews; the fields for stub content stay null until
     * their stub is first inflated.
     */
    private FeedGridPhotoView photoGridView;
    private FrameLayout consumeLayout;
    private ViewStub allFeedsStub;
    private ViewStub allFriendsStub;
    private View allFeedsLayout;
    private View allFriendsLayout;
    private View topDivider;
    private View bottomDivider;
    private View bottomView;
    private ViewStub recommendNoteStub;
    private TextView recommendedNote;
    private View recommendedNoteDivider;
    private FrameLayout avatarLayout;
    private DPNetworkImageView avatarView;
    private DPNetworkImageView levelView;
    private DPNetworkImageView honourView;
    private TextView userNameView;
    private LinearLayout labelsLayout;
    private TextView createdTimeView;
    private TextView contentView;
    private TextView contentExpandView;
    private TextView scoreView;
    private TextView priceView;
    private TextView contentTitleView;
    private TextView powerHintView;
    private RatingBar powerBar;
    private TextView userSourceView;
    private TextView feedSourceView;
    private FeedPoiView poiView;
    private TextView recommendTag;
    private TextView recommendContent;
    private TextView contentTranslate;
    private ViewGroup recommendedInfo;
    private ViewStub yellowNoteStub;
    private LinearLayout yellowNoteLayout;
    private TextView yellowNoteText;
    private ImageView yellowNoteClose;
    /**
     * Shared by every instance. The constructors read it, so a value set through setTheme only
     * affects views built afterwards: 0 and 1 each apply a different style, and any other value,
     * including the default -1, applies none.
     */
    public static int themeStyle = -1;
    private ListView relevantList;
    private RelevantAdapter relevantAdapter;

    /**
     * applyStyle with force true changes the Context's own Theme, so views inflated later from the
     * same context also see the chosen style.
     */
    public static void setTheme(int themeStyle) {
        FeedItemView.themeStyle = themeStyle;
    }

    /**
     * Set by setData and read by the click handlers, which therefore rely on setData having run at
     * least once.
     */
    FeedModel feedModel;
    private FeedCommentView commentView;
    private FeedItem accountService;
    private FeedExpandable userTypeService;
    private PhotoClickListener photoClickListener;
    private ExpandFriendsListener expandFriendsListener;
    private PhotoExitAnimListener photoExitAnimListener;
    private ExtraTagListener extraTagListener;
    /**
     * Starts as default-built options until setStyle replaces it. The bind steps read its flags
     * only when setData runs, so new options reach the content on the next setData call.
     */
    private FeedViewOptions style = new FeedViewOptions.Builder().build();

    /**
     * The theme is applied before any children are inflated under this context, so those children
     * resolve attributes against the chosen style.
     */
    public FeedItemView(Context context) {
        super(context);
        if (themeStyle == 0) {
            context.getTheme().applyStyle(R.style.DPFeedStyle, true);
        } else if (themeStyle == 1) {
            context.getTheme().applyStyle(R.style.MTFeedStyle, true);
        }
        setOrientation(LinearLayout.VERTICAL);
    }

    public FeedItemView(Context context, AttributeSet attr) {
        super(context, attr);
        if (themeStyle == 0) {
            context.getTheme().applyStyle(R.style.DPFeedStyle, true);
        } else if (themeStyle == 1) {
            context.getTheme().applyStyle(R.style.MTFeedStyle, true);
        }
    }

    /**
     * The child lookups need the inflated children, so bindViews must run after super. Listeners
     * for content that is created later, such as the stub layouts and the name, are attached
     * during binding instead.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
        bindListeners();
    }

    private void bindViews() {
        topDivider = findViewById(R.id.feed_top_divider);
        bottomDivider = findViewById(R.id.feed_bottom_divider);
        bottomView = findViewById(R.id.feed_bottom);
        recommendNoteStub = (ViewStub) findViewById(R.id.feed_stub_recommend_note);
        avatarLayout = (FrameLayout) findViewById(R.id.feed_user_avatar_layout);
        avatarView = (DPNetworkImageView) findViewById(R.id.feed_user_avatar);
        levelView = (DPNetworkImageView) findViewById(R.id.feed_user_level);
        honourView = (DPNetworkImageView) findViewById(R.id.review_honour);
        createdTimeView = (TextView) findViewById(R.id.feed_created_time);
        userNameView = (TextView) findViewById(R.id.feed_user_name);
        labelsLayout = (LinearLayout) findViewById(R.id.feed_user_labels);
        contentView = (TextView) findViewById(R.id.feed_content);
        contentExpandView = (TextView) findViewById(R.id.feed_content_expand);
        scoreView = (TextView) findViewById(R.id.feed_score);
        priceView = (TextView) findViewById(R.id.shop_average_price);
        contentTitleView = (TextView) findViewById(R.id.feed_content_title);
        powerHintView = (TextView) findViewById(R.id.shop_power_hint);
        powerBar = (RatingBar) findViewById(R.id.shop_power);
        userSourceView = (TextView) findViewById(R.id.user_source);
        feedSourceView = (TextView) findViewById(R.id.feed_source);
        poiView = (FeedPoiView) findViewById(R.id.feed_poi);
        relevantList = (ListView) findViewById(R.id.feed_relevant_list);
        commentView = (FeedCommentView) findViewById(R.id.feed_comment);
        photoGridView = (FeedGridPhotoView) findViewById(R.id.feed_photos);
        consumeLayout = (FrameLayout) findViewById(R.id.feed_consume);
        allFeedsStub = (ViewStub) findViewById(R.id.feed_stub_all_feeds);
        allFriendsStub = (ViewStub) findViewById(R.id.feed_stub_all_friends_feed);
        recommendTag = (TextView) findViewById(R.id.feed_recommend_tag);
        recommendContent = (TextView) findViewById(R.id.feed_recommend_content);
        contentTranslate = (TextView) findViewById(R.id.feed_content_translate);
        recommendedInfo = (ViewGroup) findViewById(R.id.recommended_info_container);
        yellowNoteStub = (ViewStub) findViewById(R.id.feed_stub_yellow_note);
    }

    /**
     * These are the only two listeners whose views always exist. They route the expand and
     * translate taps into onClick.
     */
    private void bindListeners() {
        contentTranslate.setOnClickListener(this);
        contentExpandView.setOnClickListener(this);
    }

    public void setOnExpandFriendsListener(final ExpandFriendsListener callback) {
        this.expandFriendsListener = callback;
    }

    public void setOnCommentListener(final FeedCommentView.CommentActionListener callback) {
        if (this.commentView != null) {
            this.commentView.setCommentListener(callback);
        }
    }

    public void setOnFeedLikeChangeListener(final FeedCommentView.FeedLikeChangeListener callback) {
        if (this.commentView != null) {
            this.commentView.setOnFeedLikeChangeListener(callback);
        }
    }

    /**
     * Registers this view, not the callback, with the grid so that onGridPhotoClick can remap the
     * tapped index before the callback sees it.
     */
    public void setOnPhotoClickListener(final PhotoClickListener callback) {
        this.photoClickListener = callback;
        if (this.photoGridView != null) {
            this.photoGridView.setOnPhotoClickListener(this);
        }
    }

    public void setOnPhotoClickExitAnimListener(final PhotoExitAnimListener callback) {
        this.photoExitAnimListener = callback;
        if (this.photoGridView != null) {
            this.photoGridView.setOnExitAnimClickListener(this);
        }
    }

    public void setOnVideoClickListener(final FeedGridPhotoView.GridVideoClickListener callback) {
        if (this.photoGridView != null) {
            this.photoGridView.setOnVideoClickListener(callback);
        }
    }

    public void setOnFeedExtraTagListener(final ExtraTagListener listener) {
        this.extraTagListener = listener;
    }

    /**
     * commentView is used without a null check here, unlike in the listener setters, so this call
     * must come after inflation.
     */
    public void setAccountService(final FeedItem accountService) {
        this.accountService = accountService;
        this.commentView.setAccountService(accountService);
    }

    public void setUserTypeService(final FeedExpandable expandService) {
        this.userTypeService = expandService;
        this.commentView.setUserTypeService(expandService);
    }

    public void setFeedService(final FeedItemBinder service) {
        this.commentView.setFeedService(service);
    }

    /**
     * A null model only clears the field and leaves the views showing what they last showed. Each
     * bind step sets both the visible and the hidden case, so a reused row does not keep stale
     * content from an earlier model. registerExposure runs last, after every section has been
     * bound.
     */
    public void setData(FeedModel model) {
        feedModel = model;
        if (feedModel != null) {
            refreshCommentState();
            bindRecommendNote();
            bindUserInfo();
            bindUserLabels();
            bindHonour();
            bindCreatedTime();
            bindContent();
            bindDetails();
            setFeedPhotos(model);
            bindConsume();
            bindAllFeedsLinks();
            bindRecommendTags();
            bindTranslate();
            bindRecommendedInfo();
            bindYellowNote();
            bindCommentStyle();
            bindClickable();
            registerExposure();
        }
    }

    /**
     * Comments are enabled only when feedId is non-empty. The method is public so a host can call
     * it again after assigning an id to the model.
     */
    public void refreshCommentState() {
        setCommentsEnabled(!TextUtils.isEmpty(feedModel.feedId));
    }

    private void setCommentsEnabled(final boolean isEnabled) {
        this.commentView.setInteractionEnabled(isEnabled);
    }

    /**
     * ViewStub.inflate removes the stub from the hierarchy and throws if it is called a second
     * time. The null check on recommendedNote makes sure the stub is inflated only on the first
     * model that carries a description.
     */
    private void bindRecommendNote() {
        if (feedModel.description_spanned != null) {
            if (recommendedNote == null) {
                recommendNoteStub.inflate();
                recommendedNote = (TextView) findViewById(R.id.recommended_note);
                recommendedNoteDivider = findViewById(R.id.recommended_note_divider);
            }
            recommendedNote.setVisibility(VISIBLE);
            recommendedNoteDivider.setVisibility(VISIBLE);
            recommendedNote.setText(feedModel.description_spanned);
        } else if (recommendedNote != null) {
            recommendedNote.setVisibility(GONE);
            recommendedNoteDivider.setVisibility(GONE);
        }
    }

    /**
     * Nothing changes when feedUser is null. The name is drawn in link color with a pressed
     * background only when a profile URL exists and the comment is not anonymous. The avatar and
     * name listeners are set to null when their style flags are off, which clears a listener left
     * from an earlier bind.
     */
    private void bindUserInfo() {
        if (feedModel.feedUser != null) {
            if (style.showDivider) {
                avatarView.withBorderWidth(1, 0.5f);
                avatarView.withBorderColor(getResources().getColor(R.color.myfriends_feed_avatar_circle_border));
            } else {
                avatarView.withBorderWidth(0);
            }
            avatarView.loadImage(feedModel.feedUser.avatar);
            avatarLayout.setOnClickListener(style.showAvatar ? this : null);
            if (!TextUtils.isEmpty(feedModel.feedUser.level)) {
                levelView.withImageSize(0, levelView.getLayoutParams().height);
                levelView.loadImage(feedModel.feedUser.level);
                levelView.setVisibility(VISIBLE);
            } else {
                levelView.setVisibility(GONE);
            }
            userNameView.setText(feedModel.feedUser.username);
            if (!TextUtils.isEmpty(feedModel.feedUser.userProfileUrl) &&
                    !(feedModel.feedCommentModel != null && feedModel.feedCommentModel.isAnonymous)) {
                userNameView.setTextColor(getResources().getColor(R.color.myfriends_feed_user_link));
                userNameView.setBackgroundDrawable(getResources().getDrawable(R.drawable.myfriends_feed_background_text_pressed));
            } else {
                userNameView.setTextColor(getResources().getColor(R.color.myfriends_feed_deep_gray));
                userNameView.setBackgroundDrawable(null);
            }
            userNameView.setOnClickListener(style.showUsername ? this : null);
        }
    }

    /**
     * removeAllViews runs before the null check on the array, so a recycled row never piles up
     * badges from earlier models.
     */
    private void bindUserLabels() {
        if (feedModel.feedUser != null) {
            final String[] labels = feedModel.feedUser.badges;
            labelsLayout.removeAllViews();
            if (labels != null && labels.length > 0) {
                addLabelImages(labels);
            }
        }
    }

    /**
     * Every badge is 15 dp high, followed by 3 dp of trailing padding. Empty URLs are skipped, and
     * all label views share one LayoutParams instance.
     */
    private void addLabelImages(final String[] labels) {
        final int iconHeight = DisplayUtils.dpToPx(getContext(), 15);
        final int horizontalSpace = DisplayUtils.dpToPx(getContext(), 3);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, iconHeight);
        for (String url : labels) {
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            final DPNetworkImageView labelView = new DPNetworkImageView(getContext());
            labelView.setLayoutParams(params);
            labelView.withImageSize(0, iconHeight);
            labelView.setPadding(0, 0, horizontalSpace, 0);
            labelView.loadImage(url);
            labelsLayout.addView(labelView);
        }
    }

    private void bindHonour() {
        if (!TextUtils.isEmpty(feedModel.honourUrl)) {
            honourView.setVisibility(VISIBLE);
            honourView.loadImage(feedModel.honourUrl);
        } else {
            honourView.setVisibility(View.GONE);
        }
    }

    /**
     * sourceTitle is shown when it is non-empty, otherwise createdAt is shown. When an extra tag
     * is present, the line becomes tappable and routes to extraTagListener through onClick, and it
     * takes the tag color, with light gray passed as parseColor's fallback.
     */
    private void bindCreatedTime() {
        final String subtitle = !TextUtils.isEmpty(feedModel.sourceTitle) ? feedModel.sourceTitle
                : feedModel.createdAt;
        if (!TextUtils.isEmpty(subtitle)) {
            createdTimeView.setText(subtitle);
            createdTimeView.setVisibility(VISIBLE);
        } else {
            createdTimeView.setVisibility(View.GONE);
        }
        if (feedModel.feedExtraTag != null) {
            createdTimeView.setOnClickListener(this);
            createdTimeView.setTextColor(ColorUtils.parseColor(feedModel.feedExtraTag.color, getResources().getColor(R.color.myfriends_feed_light_gray)));
        } else {
            createdTimeView.setOnClickListener(null);
            createdTimeView.setTextColor(getResources().getColor(R.color.myfriends_feed_light_gray));
        }
    }

    /**
     * isVisible true shows the original content and false shows the translation. The view is
     * hidden when the chosen text is empty.
     */
    private void bindContent() {
        contentView.setText(feedModel.isVisible ? feedModel.content : feedModel.translatedContent);
        contentView.setVisibility(contentView.getText().length() == 0 ? GONE : VISIBLE);
        contentView.setMovementMethod(SpanClickMovementMethod.getInstance());
        // TextView.setMovementMethod makes the view focusable, clickable and long-clickable. These
        // three calls must follow it to undo that, so spans stay tappable while other taps are not
        // consumed by the text.
        contentView.setFocusable(false);
        contentView.setClickable(false);
        contentView.setLongClickable(false);
        // style.maxAvatars serves as the collapsed line limit, and expanded content has no limit.
        final int maxLines = feedModel.isContentExpanded ? Integer.MAX_VALUE : style.maxAvatars;
        setFeedContentMaxLine(maxLines);
    }

    /**
     * Uses the cached line count right away only when it is known (0 or more) and the view has
     * already been measured. Otherwise it waits for the next pre-draw, when layout is done, to
     * read getLineCount. The listener removes itself first so it runs once, and the count it reads
     * is cached on the model so later binds of the same model skip the wait.
     */
    private void setFeedContentMaxLine(final int maxLines) {
        if (feedModel != null) {
            contentView.setEllipsize(null);
            contentView.setMaxLines(maxLines);
            if (feedModel.contentLineCount >= 0 && contentView.getMeasuredWidth() > 0) {
                updateExpandButton(feedModel.contentLineCount);
            } else {
                contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                        feedModel.contentLineCount = contentView.getLineCount();
                        updateExpandButton(feedModel.contentLineCount);
                        return true;
                    }
                });
            }
        }
    }

    /**
     * The limit is style.maxAvatars. With a limit of 3 and a count of 5: when showCreatedAt is
     * set, the toggle button shows the expand or collapse text to match the state; when it is not
     * set, the text is ellipsized at the end and no button appears. With a count of 3 the button
     * is hidden.
     */
    private void updateExpandButton(final int count) {
        if (count > style.maxAvatars) {
            if (style.showCreatedAt) {
                contentExpandView.setVisibility(VISIBLE);
                contentExpandView.setText(feedModel.isContentExpanded ?
                        R.string.myfriends_feed_collapse : R.string.myfriends_feed_expand);
            } else {
                contentView.setEllipsize(TextUtils.TruncateAt.END);
                contentExpandView.setVisibility(GONE);
            }
        } else {
            contentExpandView.setVisibility(GONE);
        }
    }

    private void bindDetails() {
        //分数
        final String score = feedModel.scoreText;
        if (!TextUtils.isEmpty(score)) {
            scoreView.setText(score);
            scoreView.setVisibility(VISIBLE);
        } else {
            scoreView.setVisibility(GONE);
        }

        //价格
        if (!TextUtils.isEmpty(feedModel.avgPrice)) {
            priceView.setVisibility(VISIBLE);
            priceView.setText(feedModel.avgPrice);
        } else {
            priceView.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(feedModel.shareTitle)) {
            contentTitleView.setText(feedModel.shareTitle);
            contentTitleView.setVisibility(VISIBLE);
        } else {
            contentTitleView.setVisibility(GONE);
        }

        // Each numbered type shows feedDetailNote or a fixed fallback string. Only types 1 and 26
        // show the rating bar, at shopPower / 50 * 5; for example shopPower 35 gives 3.5. For any
        // other type the bar is hidden and the hint appears only if a note exists.
        switch (feedModel.feedType) {
            case 1:
                powerHintView.setText(!TextUtils.isEmpty(feedModel.feedDetailNote) ?
                        feedModel.feedDetailNote : getResources().getString(R.string.myfriends_feed_power_hint));
                powerBar.setRating((float) ((feedModel.shopPower * 1.0 / 50) * 5));
                powerHintView.setVisibility(VISIBLE);
                powerBar.setVisibility(VISIBLE);
                break;
            case 2:
                powerHintView.setText(!TextUtils.isEmpty(feedModel.feedDetailNote) ?
                        feedModel.feedDetailNote : getResources().getString(R.string.myfriends_feed_upload_photo_success));
                powerHintView.setVisibility(VISIBLE);
                powerBar.setVisibility(GONE);
                break;
            case 3:
                powerHintView.setText(!TextUtils.isEmpty(feedModel.feedDetailNote) ?
                        feedModel.feedDetailNote : getResources().getString(R.string.myfriends_feed_checkin_success));
                powerHintView.setVisibility(VISIBLE);
                powerBar.setVisibility(GONE);
                break;
            case 4:
                powerHintView.setText(!TextUtils.isEmpty(feedModel.feedDetailNote) ?
                        feedModel.feedDetailNote : getResources().getString(R.string.myfriends_feed_like_success));
                powerHintView.setVisibility(VISIBLE);
                powerBar.setVisibility(GONE);
                break;
            case 26:
                powerHintView.setText(!TextUtils.isEmpty(feedModel.feedDetailNote) ?
                        feedModel.feedDetailNote : getResources().getString(R.string.myfriends_feed_take_out_poi));
                powerBar.setRating((float) ((feedModel.shopPower * 1.0 / 50) * 5));
                powerHintView.setVisibility(VISIBLE);
                powerBar.setVisibility(VISIBLE);
                break;
            default:
                if (!TextUtils.isEmpty(feedModel.feedDetailNote)) {
                    powerHintView.setVisibility(VISIBLE);
                    powerHintView.setText(feedModel.feedDetailNote);
                } else {
                    powerHintView.setVisibility(GONE);
                }
                powerBar.setVisibility(View.GONE);
                break;
        }

        // user source
        String userSource = feedModel.feedUser != null ? feedModel.feedUser.tag : null;
        if (TextUtils.isEmpty(userSource)) {
            userSource = feedModel.feedIcon;
        }
        if (TextUtils.isEmpty(userSource)) {
            userSource = feedModel.feedSubtitle;
        }
        if (TextUtils.isEmpty(userSource)) {
            userSourceView.setVisibility(GONE);
        } else {
            userSourceView.setText(userSource);
            userSourceView.setVisibility(VISIBLE);
        }

        if (TextUtils.isEmpty(feedModel.feedSource)) {
            feedSourceView.setVisibility(GONE);
        } else {
            feedSourceView.setText(feedModel.feedSource);
            feedSourceView.setVisibility(VISIBLE);
        }

        // The shop block appears only when showContent is set and the POI model reports itself
        // valid. When abnormalMessage is non-empty, the normal name, POI and button parts are
        // swapped for the abnormal layout, and the jump URL is cleared.
        if (!style.showContent || feedModel.feedPoiModel == null || !feedModel.feedPoiModel.isValid()) {
            poiView.setVisibility(GONE);
        } else {
            poiView.setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(feedModel.feedPoiModel.abnormalMessage)) {
                poiView.setShopNameLayoutVisible(false);
                poiView.setShopPoiLayoutVisible(false);
                poiView.setButtonImageViewVisible(false);
                poiView.setShopAbnormalLayoutVisible(true);
                poiView.setShopAbnormalName(feedModel.feedPoiModel.shopName);
                poiView.setShopAbnormalPhoto(getResources().getDrawable(R.drawable.myfriends_feed_abnormal_poi_icon));
                poiView.setShopAbnormalMessage(feedModel.feedPoiModel.abnormalMessage);
                poiView.setJumpUrl(null);
            } else {
                poiView.setShopNameLayoutVisible(true);
                poiView.setShopPoiLayoutVisible(true);
                poiView.setButtonImageViewVisible(true);
                poiView.setShopAbnormalLayoutVisible(false);
                poiView.setShopName(feedModel.feedPoiModel.shopName);
                poiView.setShopPhoto(feedModel.feedPoiModel.photoUrl);
                poiView.setShopPoiDistance(feedModel.feedPoiModel.distance);
                poiView.setShopAverage(feedModel.feedPoiModel.averagePrice);
                poiView.setShopPoi(feedModel.feedPoiModel.poi);
                poiView.setJumpUrl(feedModel.feedPoiModel.jumpUrl);
                poiView.setOnFeedPoiViewClickListener(new FeedPoiView.ClickCallback() {
                    @Override
                    public void onItemClick() {
                        if (feedModel.feedMgeModel != null) {
                            // feedType 26 reports click type 22, feedType 17 reports 17, and every
                            // other type reports 8.
                            feedModel.feedMgeModel.clickType = feedModel.feedType == 26 ? 22 : feedModel.feedType == 17 ? 17 : 8;
                            FeedMgeUtils.reportFeedClick(feedModel.feedMgeModel);
                        }
                    }
                });
            }
        }

        // A fresh adapter is built on every bind that has usable groups, and each such bind also
        // sends a module view event carrying shopId as text and feedId, or an empty string when
        // feedId is null.
        ArrayList<FeedRecommendGroup> localFeedRelevantGroupList = filterRelevantList(feedModel.recommendedGroups);
        if (CollectionUtils.isEmpty(localFeedRelevantGroupList)) {
            relevantList.setVisibility(GONE);
        } else {
            relevantAdapter = new RelevantAdapter(localFeedRelevantGroupList, getContext());
            relevantList.setAdapter(relevantAdapter);
            relevantList.setVisibility(VISIBLE);

            if (feedModel != null) {
                Map<String, Object> val = new HashMap<String, Object>();
                val.put("referid",
                        Integer.toString(feedModel.shopId) == null ? "" : Integer.toString(feedModel.shopId));
                val.put("reviewid", feedModel.feedId == null ? "" : feedModel.feedId);
                StatisticsUtils.moduleView("b_zfn3cc7z", val).setCid("c_ym0vg6jw").send();
            }
        }
    }

    /**
     * The grid is shown whenever a photo model exists and gets the whole FeedModel, not only its
     * photos.
     */
    private void setFeedPhotos(final FeedModel model) {
        if (model.feedPhotoModel != null) {
            photoGridView.setVisibility(VISIBLE);
            photoGridView.setPhotos(model);
        } else {
            photoGridView.setVisibility(GONE);
        }
    }


    /**
     * The strip needs non-empty text. A non-empty jumpUrl selects the normal text view and an
     * empty one selects the abnormal view; the two are mutually exclusive.
     */
    private void bindConsume() {
        if (feedModel.feedConsumeModel != null && !TextUtils.isEmpty(feedModel.feedConsumeModel.text)) {
            consumeLayout.setVisibility(VISIBLE);
            final TextView textViewNormal = (TextView) consumeLayout.findViewById(R.id.feed_consume_normal);
            final TextView textViewAbnormal = (TextView) consumeLayout.findViewById(R.id.feed_consume_abnormal);

            if (!TextUtils.isEmpty(feedModel.feedConsumeModel.jumpUrl)) {//normal layout
                textViewAbnormal.setVisibility(GONE);
                textViewNormal.setVisibility(VISIBLE);
                textViewNormal.setText(feedModel.feedConsumeModel.text);
            } else {//abnormal layout
                textViewNormal.setVisibility(GONE);
                textViewAbnormal.setVisibility(VISIBLE);
                textViewAbnormal.setText(feedModel.feedConsumeModel.text);
            }
            consumeLayout.setOnClickListener(FeedItemClickListener.create(this));
        } else {
            consumeLayout.setVisibility(GONE);
        }
    }

    /**
     * Reads feedConsumeModel without a null check, which holds whenever bindConsume has shown the
     * strip. source_type is 1 when a jump URL exists and is opened, and 0 otherwise. A failure to
     * start the activity is swallowed so the event is still reported. Platform and poi_id are
     * added only for bizType 2, with the platform string chosen by whether platform equals 200.
     */
    void onConsumeClick() {
        HashMap<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(feedModel.feedConsumeModel.jumpUrl)) {
            map.put("source_type", 1);
            try {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(feedModel.feedConsumeModel.jumpUrl));
                intent.setPackage(getContext().getPackageName());
                getContext().startActivity(intent);
            } catch (Exception e) {
                // the link cannot be opened; the click is still reported
            }
        } else {
            map.put("source_type", 0);
        }
        map.put("reviewid", feedModel.feedId);
        if (feedModel.feedMgeModel != null && feedModel.feedMgeModel.bizType == 2) {
            map.put("platform", feedModel.feedMgeModel.platform == 200 ? "DP" : "MT");
            map.put("poi_id", feedModel.feedMgeModel.poiId);
        }
        FeedMgeUtils.reportPageEvent(map);
    }

    public View getFeedConsumeView() {
        return consumeLayout;
    }

    /**
     * Each stub is inflated and its click listener attached only the first time its section is
     * needed. Later binds only refresh the text and visibility.
     */
    private void bindAllFeedsLinks() {
        if (feedModel.hasMultipleFeeds()) {
            boolean feedStubInflated = allFeedsLayout != null;
            if (!feedStubInflated) {
                allFeedsStub.inflate();
                allFeedsLayout = findViewById(R.id.all_feeds_layout);
                allFeedsLayout.setOnClickListener(this);
            }
            final TextView allFeedsView = (TextView) findViewById(R.id.all_feeds);
            // belongType 1 selects the owner wording and any other value selects the guest
            // wording.
            allFeedsView.setText(feedModel.belongType == 1 ? R.string.myfriends_feed_all_owner_feed :
                    R.string.myfriends_feed_all_guest_feed);
            allFeedsLayout.setVisibility(VISIBLE);
        } else if (allFeedsLayout != null) {
            allFeedsLayout.setVisibility(GONE);
        }

        if (feedModel.hasFriends()) {
            boolean feedStubInflated = allFriendsLayout != null;
            if (!feedStubInflated) {
                allFriendsStub.inflate();
                allFriendsLayout = findViewById(R.id.all_friends_feed_layout);
                allFriendsLayout.setOnClickListener(this);
            }
            final TextView allFriendsView = (TextView) findViewById(R.id.all_friends_feed);
            // friendCount is formatted into the string resource as its argument.
            allFriendsView.setText(getResources().getString(R.string.myfriends_feed_more_friend_review,
                    feedModel.friendCount));
            allFriendsLayout.setVisibility(VISIBLE);
        } else if (allFriendsLayout != null) {
            allFriendsLayout.setVisibility(GONE);
        }
    }

    /**
     * showMore controls the title tag and showCount controls the subtitle content, giving four
     * combinations. Where subtitle spans are shown, the focus and click flags are reset after
     * setMovementMethod for the same reason as in bindContent.
     */
    private void bindRecommendTags() {
        if (style.showMore && style.showCount) {
            if (!TextUtils.isEmpty(feedModel.title_spanned)) {
                recommendTag.setVisibility(VISIBLE);
                recommendTag.setText(feedModel.title_spanned);
            } else {
                recommendTag.setVisibility(GONE);
            }
            if (!TextUtils.isEmpty(feedModel.subtitle_spanned)) {
                recommendContent.setVisibility(VISIBLE);
                recommendContent.setText(feedModel.subtitle_spanned);
                recommendContent.setMovementMethod(SpanClickMovementMethod.getInstance());
                recommendContent.setFocusable(false);
                recommendContent.setClickable(false);
                recommendContent.setLongClickable(false);
            } else {
                recommendContent.setVisibility(GONE);
            }
        } else if (style.showMore) {
            recommendContent.setVisibility(GONE);
            if (!TextUtils.isEmpty(feedModel.title_spanned)) {
                recommendTag.setVisibility(VISIBLE);
                recommendTag.setText(feedModel.title_spanned);
            } else {
                recommendTag.setVisibility(GONE);
            }
        } else if (style.showCount) {
            recommendTag.setVisibility(GONE);
            if (!TextUtils.isEmpty(feedModel.subtitle_spanned)) {
                recommendContent.setVisibility(VISIBLE);
                recommendContent.setText(feedModel.subtitle_spanned);
                recommendContent.setMovementMethod(SpanClickMovementMethod.getInstance());
                recommendContent.setFocusable(false);
                recommendContent.setClickable(false);
                recommendContent.setLongClickable(false);
            } else {
                recommendContent.setVisibility(GONE);
            }
        } else {
            recommendTag.setVisibility(GONE);
            recommendContent.setVisibility(GONE);
        }
        // Applied only when showBadge is set. The content line is then kept to a single line
        // ending in an ellipsis.
        if (style.showBadge) {
            recommendContent.setSingleLine();
            recommendContent.setEllipsize(TextUtils.TruncateAt.END);
        }
    }


    /**
     * The button exists only when a translation exists. Its label names the action the next tap
     * performs: while the translation is on screen (isVisible false) it offers the original.
     */
    private void bindTranslate() {
        if (!TextUtils.isEmpty(feedModel.translatedContent)) {
            contentTranslate.setVisibility(VISIBLE);
            contentTranslate.setText(!feedModel.isVisible ? R.string.myfriends_feed_translate_show_original :
                    R.string.myfriends_feed_translate_to_chinese);
        } else {
            contentTranslate.setVisibility(GONE);
        }
    }

    /**
     * Children are rebuilt on every bind, each link row taking the full width with an 8 dp bottom
     * margin.
     */
    private void bindRecommendedInfo() {
        if (feedModel.recommendedInfos != null && feedModel.recommendedInfos.size() > 0) {
            recommendedInfo.removeAllViews();
            recommendedInfo.setVisibility(VISIBLE);
            for (FeedRecommendLink link : feedModel.recommendedInfos) {
                final RecommendInfoView linkView = new RecommendInfoView(getContext());
                linkView.setAvatar(link.name);
                linkView.setLinkUrl(link.subtitle);
                linkView.setTexts(link.icon, link.url);
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params.bottomMargin = DisplayUtils.dpToPx(getContext(), 8);
                recommendedInfo.addView(linkView, params);
            }
        } else {
            recommendedInfo.setVisibility(GONE);
        }
    }

    /**
     * The stored status holds the time the note was last closed, or 0 if it never was. The note
     * shows when the model has text and either it was never closed or the note's time has not yet
     * passed. For example, after one close, a note whose time is already past stays hidden. One
     * key serves all notes.
     */
    private void bindYellowNote() {
        final long previousStatus = FeedStorageUtils.getFeedStorage(getContext())
                .getLong("sp_takeout_yellow_note", 0L, "status");
        if (feedModel.feedYellowNoteModel != null &&
                !TextUtils.isEmpty(feedModel.feedYellowNoteModel.text)
                && (previousStatus == 0 || isNoteValid(feedModel.feedYellowNoteModel.time))) {
            if (yellowNoteLayout == null) {
                yellowNoteStub.inflate();
                yellowNoteLayout = (LinearLayout) findViewById(R.id.feed_yellow_note_layout);
                yellowNoteText = (TextView) findViewById(R.id.feed_yellow_note_text);
                yellowNoteClose = (ImageView) findViewById(R.id.feed_yellow_note_close);
                yellowNoteClose.setOnClickListener(this);
            }
            yellowNoteText.setText(buildYellowNoteText(feedModel.feedYellowNoteModel.text,
                    feedModel.feedYellowNoteModel.jumpText, feedModel.feedYellowNoteModel.jumpUrl));
            // ClickableSpan only receives taps when the TextView has LinkMovementMethod, so the
            // jump text depends on this call.
            yellowNoteText.setMovementMethod(LinkMovementMethod.getInstance());
            yellowNoteLayout.setVisibility(VISIBLE);
        } else {
            if (yellowNoteLayout != null) {
                yellowNoteLayout.setVisibility(GONE);
            }
        }
    }

    /**
     * For text of length 10 and jumpText of length 4, the clickable span covers 10 to 14. Three
     * spaces then follow, and the arrow image span replaces only the last one, at 16 to 17. The
     * arrow is 5 by 9 dp, sized from the system display density.
     */
    private Spanned buildYellowNoteText(String text, final String jumpText, final String jumpUrl) {
        final SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (!TextUtils.isEmpty(jumpText)) {
            builder.append(jumpText);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // On API 23 and up, the theme-aware getColor overload is used, with a null
                    // theme.
                    ds.setColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                            getResources().getColor(R.color.myfriends_feed_yellow_note_color, null) :
                            getResources().getColor(R.color.myfriends_feed_yellow_note_color));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    if (!TextUtils.isEmpty(jumpUrl)) {
                        openUrl(jumpUrl);
                    }
                }
            }, text.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        builder.append("   ");
        Drawable d = getResources().getDrawable(R.drawable.myfriends_feed_note_arrow);
        d.setBounds(0, 0, (int) (5 * Resources.getSystem().getDisplayMetrics().density) , (int) (9 * Resources.getSystem().getDisplayMetrics().density));
        builder.setSpan(new CenteredImageSpan(d), builder.length() - 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * True while the note's time, in milliseconds, is at or after the current TimeProvider time.
     */
    private boolean isNoteValid(long time) {
        return time >= TimeProvider.currentTimeMillis();
    }

    /**
     * Values without an http prefix, which also covers https, are parsed as they are. Web URLs are
     * decoded and carried as the url query parameter of a fixed app URI. Launch failures are
     * caught and logged.
     */
    private void openUrl(final String url) {
        Uri uri;
        if (!url.startsWith("http") && !url.startsWith("https")) {
            uri = Uri.parse(url);
        } else {
            uri = Uri.parse("calmeren://www.meituan.com/takeout/browser").buildUpon()
                    .appendQueryParameter("url", Uri.decode(url)).build();
        }
        if (uri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setPackage(getContext().getPackageName());
            try {
                getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * reviewType 100 and 2 hide the comment bar. 200 and 300 show it with likeStyle, and any other
     * type shows it with commentStyle. setFeedData is called only when the bar is visible.
     */
    private void bindCommentStyle() {
        switch (feedModel.reviewType) {
            case 100:
            case 2:
                commentView.setStyle(style.commentStyle);
                commentView.setVisibility(GONE);
                break;
            case 200:
            case 300:
                commentView.setStyle(style.likeStyle);
                commentView.setVisibility(VISIBLE);
                commentView.setFeedData(feedModel);
                break;
            default:
                commentView.setStyle(style.commentStyle);
                commentView.setVisibility(VISIBLE);
                commentView.setFeedData(feedModel);
                break;
        }
    }

    /**
     * The whole item is tappable only when showLikes is set and a detail URL exists. onClick
     * handles it under the feed_item id, so the root view's id in the layout must be that id.
     */
    private void bindClickable() {
        if (style.showLikes && !TextUtils.isEmpty(feedModel.detailUrl)) {
            setOnClickListener(this);
        } else {
            setOnClickListener(null);
        }
    }

    /**
     * Builds a FeedItemRef from this view, a page key derived from the current parent, and the
     * model's event data, and stores it on the model.
     */
    private void registerExposure() {
        FeedItemRef listener = new FeedItemRef(this, AppUtil.generatePageInfoKey(getParent()), feedModel.feedMgeModel);
        feedModel.setItemListener(listener);
    }

    /**
     * A null argument is ignored. Avatar shapes other than NORMAL and SQUARED leave the grid style
     * unchanged. The three divider and bottom views show only when showTitle is set, and each is
     * then governed by its own flag. Content is not rebound here, so setData must follow to apply
     * the other flags.
     */
    public void setStyle(final FeedViewOptions options) {
        if (options != null) {
            this.style = options;
            if (this.style.avatarShape == FeedViewOptions.AvatarShape.NORMAL) {
                photoGridView.setStyle(FeedGridPhotoView.GridPhotoStyle.NORMAL);
            } else if(this.style.avatarShape == FeedViewOptions.AvatarShape.SQUARED) {
                photoGridView.setStyle(FeedGridPhotoView.GridPhotoStyle.SQUARED);
            }
            photoGridView.setMaxPhotoCount(this.style.maxLikeUsers);
            commentView.setStyle(this.style.commentStyle);
            if (this.style.showTitle) {
                topDivider.setVisibility(this.style.showLinks ? VISIBLE : GONE);
                bottomDivider.setVisibility(this.style.showTime ? VISIBLE : GONE);
                bottomView.setVisibility(!this.style.showActions ? GONE : VISIBLE);
            } else {
                topDivider.setVisibility(GONE);
                bottomDivider.setVisibility(GONE);
                bottomView.setVisibility(GONE);
            }
        }
    }


    public void setPhotoModuleName(String name) {
        photoGridView.setPhotoModuleName(name);
    }

    @Override
    public void onClick(final View v) {
        // The click is reported before the anonymous check, so taps on anonymous authors are still
        // counted: click type 1 for the avatar and 2 for the name.
        if (v.getId() == R.id.feed_user_avatar_layout || v.getId() == R.id.feed_user_name) {
            if (feedModel != null && feedModel.feedMgeModel != null) {
                feedModel.feedMgeModel.clickType = v.getId() == R.id.feed_user_avatar_layout ? 1 : 2;
                FeedMgeUtils.reportFeedClick(feedModel.feedMgeModel);
            }
            //匿名评论不能进入个人主页
            if (feedModel.feedCommentModel != null && feedModel.feedCommentModel.isAnonymous) {
                ToastUtils.showToast(avatarLayout, getResources().getString(R.string
                        .myfriends_feed_toast_disallow_visit_anonymous_profile), false);
                return;
            }
            if (feedModel.feedUser == null) {
                return;
            }

            // A profile URL is opened when one exists. Without one, only reviewType 200 shows a
            // toast, using the server's profileToast when present and the default string
            // otherwise.
            if (!TextUtils.isEmpty(feedModel.feedUser.userProfileUrl)) {
                try {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(feedModel.feedUser.userProfileUrl));
                    intent.setPackage(getContext().getPackageName());
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (feedModel.reviewType == 200) {
                final String toastMessage = TextUtils.isEmpty(feedModel.feedUser.profileToast) ?
                        getResources().getString(R.string.myfriends_feed_toast_disallow_visit_dp_user_profile) :
                        feedModel.feedUser.profileToast;
                ToastUtils.showToast(avatarLayout, toastMessage, false);
            }
        } else if (v.getId() == R.id.feed_item) {
            if (feedModel != null && feedModel.feedMgeModel != null) {
                feedModel.feedMgeModel.clickType = 3;
                FeedMgeUtils.reportFeedClick(feedModel.feedMgeModel);
            }
            // When the detail URL has no id parameter and feedId is set, id is appended. In every
            // other case submittingid is appended from feedModel.id. For example, feedId 42 with
            // no id in the URL adds id=42, and reviewtype is always appended last.
            final Uri.Builder builder = Uri.parse(feedModel.detailUrl).buildUpon();
            if (builder.build().getQueryParameter("id") == null && feedModel.feedId != null) {
                builder.appendQueryParameter("id", feedModel.feedId);
            } else {
                builder.appendQueryParameter("submittingid", feedModel.id);
            }
            builder.appendQueryParameter("reviewtype", String.valueOf(feedModel.reviewType));

            try {
                final Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
                intent.setPackage(getContext().getPackageName());
                getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.feed_content_expand) {
            // Reapplies the line limit with the cached count, so the button text switches between
            // expand and collapse without another measure.
            feedModel.isContentExpanded = !feedModel.isContentExpanded;
            final int maxLines = feedModel.isContentExpanded ? Integer.MAX_VALUE : style.maxAvatars;
            setFeedContentMaxLine(maxLines);
        } else if (v.getId() == R.id.feed_content_translate) {
            // Toggling swaps the text and then reapplies the current expand state. The cached line
            // count belongs to the other text, so it is cleared and taken again before the next draw.
            feedModel.isVisible = !feedModel.isVisible;
            contentTranslate.setText(feedModel.isVisible ? R.string.myfriends_feed_translate_to_chinese :
                    R.string.myfriends_feed_translate_show_original);
            contentView.setText(feedModel.isVisible ? feedModel.content : feedModel.translatedContent);
            feedModel.contentLineCount = -1;
            final int maxLines = !feedModel.isContentExpanded ? style.maxAvatars : Integer.MAX_VALUE;
            setFeedContentMaxLine(maxLines);
        } else if (v.getId() == R.id.all_feeds) {
            // nothing to do for the "all feeds" entry
        } else if (v.getId() == R.id.all_friends_feed_layout) {
            if (expandFriendsListener != null) {
                expandFriendsListener.onExpandFriends();
            }
        } else if (v.getId() == R.id.feed_yellow_note_close) {
            if (feedModel.feedYellowNoteModel != null) {
                final long now = TimeProvider.currentTimeMillis();
                FeedStorageUtils.getFeedStorage(getContext())
                        .putLong("sp_takeout_yellow_note", now, "status");
            }
            feedModel.feedYellowNoteModel = null;
            yellowNoteLayout.setVisibility(GONE);
        } else if (v.getId() == R.id.feed_created_time) {
            if (extraTagListener != null && feedModel != null) {
                extraTagListener.onExtraTagClick(feedModel.feedExtraTag);
            }
        }
    }

    /**
     * When the album holds videos, the position is remapped into an image-only model by matching
     * thumbnail strings. For example, with thumbnails v, a and b, where v is a video, tapping
     * position 2 finds b at index 1 of the filtered thumbnails. A failed match gives -1, and the
     * callback is skipped.
     */
    @Override
    public void onGridPhotoClick(int pos, Bitmap bitmap) {
        if (photoClickListener != null || photoExitAnimListener != null) {
            int count = FeedAlbumUtils.countVideos(feedModel.feedPhotoModel);
            FeedPhotoModel model = count == 0 ? feedModel.feedPhotoModel :
                    FeedAlbumUtils.filterImagePhotos(feedModel);
            if (model != null) {
                if (count != 0) {
                    pos = indexOfString(feedModel.feedPhotoModel.thumbnailsPhotos[pos],
                            model.thumbnailsPhotos);
                }
                if (pos != -1 && photoClickListener != null) {
                    photoClickListener.onPhotoClick(pos, model);
                }
            }
        }
    }

    /**
     * Forwards only when a model exists and the position is valid.
     */
    @Override
    public void onGridPhotoExitAnim(int pos, FeedPhotoModel model, ArrayList<Rect> rectList) {
        if (photoExitAnimListener != null && model != null && pos != -1) {
            photoExitAnimListener.onPhotoExitAnim(pos, model, rectList);
        }
    }

    public interface FeedItemCallback {

    }

    public interface ExpandFriendsListener {

        void onExpandFriends();
    }

    public interface PhotoClickListener {

        void onPhotoClick(final int index, final FeedPhotoModel photoModel);
    }

    public interface PhotoExitAnimListener {

        void onPhotoExitAnim(int pos, FeedPhotoModel model, ArrayList<Rect> rectList);
    }

    public interface ExtraTagListener {

        void onExtraTagClick(final FeedExtraTag extraTag);
    }

    /**
     * Returns the first match, or -1 when none matches. TextUtils.equals treats two nulls as
     * equal.
     */
    private int indexOfString(String item, String[] array) {
        int index = -1;
        for (int i = 0; i < array.length; i++) {
            if (TextUtils.equals(item, array[i])) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Returns null, not an empty list, when the input is null or empty. Otherwise it keeps the
     * groups whose lines list is non-empty and has a non-null first entry, so the adapter can
     * always show a name.
     */
    private ArrayList filterRelevantList(ArrayList<FeedRecommendGroup> list) {
        ArrayList<FeedRecommendGroup> relevantList = null;
        if (!CollectionUtils.isEmpty(list)) {
            relevantList = new ArrayList<FeedRecommendGroup>();
            for (FeedRecommendGroup item : list) {
                if (item != null && item.lines != null && item.lines.size() > 0 && item.lines.get(0) != null) {
                    relevantList.add(item);
                }
            }
        }

        return relevantList;
    }

    /**
     * As an inner class, its click handler reads the outer feedModel when the tap happens, not
     * when the row was built.
     */
    private class RelevantAdapter extends BaseAdapter {
        private ArrayList<FeedRecommendGroup> relevantItems;
        private Context context;

        RelevantAdapter(ArrayList<FeedRecommendGroup> data, Context context) {
            this.relevantItems = data;
            this.context = context;
        }

        @Override
        public int getCount() {
            return relevantItems.size();
        }

        @Override
        public Object getItem(int position) {
            return relevantItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View itemView = LayoutInflater.from(context).inflate(R.layout.myfriends_feed_view_item_relevant_layout, parent, false);
            final FeedRelevantView feedRelevantView = (FeedRelevantView) itemView.findViewById(R.id.feed_relevant_view);
            final FeedRecommendGroup feedRelevantItem = relevantItems.get(position);
            if (!CollectionUtils.isEmpty(feedRelevantItem.lines)) {
                if (feedRelevantItem.lines.size() > 0)
                    feedRelevantView.setRelevantName(feedRelevantItem.lines.get(0));
                if (feedRelevantItem.lines.size() > 1)
                    feedRelevantView.setRelevantTitle(feedRelevantItem.lines.get(1));
                if (feedRelevantItem.lines.size() > 2) {
                    feedRelevantView.setRelevantIntroduction(feedRelevantItem.lines.get(2));
                    feedRelevantView.setRelevantNameLayoutCenter(feedRelevantItem.lines.get(2) == null);
                }

            }
            feedRelevantView.setRelevantPhoto(feedRelevantItem.title);
            feedRelevantView.setJumpUrl(feedRelevantItem.moreUrl);
            feedRelevantView.setOnRelevantViewClickListener(new FeedRelevantView.RelevantViewClickListener() {
                @Override
                public void onRelevantViewClick() {
                    if (feedModel != null) {
                        Map<String, Object> val = new HashMap<String, Object>();
                        val.put("referid",
                                Integer.toString(feedModel.shopId) == null ? ""
                                        : Integer.toString(feedModel.shopId));
                        val.put("reviewid", feedModel.feedId == null ? "" : feedModel.feedId);
                        StatisticsUtils.moduleClick("b_0bgt9mqi", val).setCid("c_ym0vg6jw").send();
                    }
                }
            });
            return itemView;
        }
    }

}
