/*
 * Renders the interaction area under a feed item: a summary row with view text, like and comment
 * counts and the like, comment and more buttons, plus a list of liking users and a list of
 * comments, all driven by one FeedCommentModel. onFinishInflate binds the child views and must run
 * before setFeedData, which lays the model out and measures the summary row. All clicks arrive in
 * the single onClick. It changes the shared feedCommentModel, redraws the affected part and
 * reports the action through the FeedItemBinder callbacks and local broadcasts. The FeedItem
 * object supplies the current account's identity and enabled state, and the FeedExpandable object
 * decides which buttons show for feed type 26.
 */
package com.meituan.android.myfriends.feed.widget;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.base.util.UriUtils;
import com.meituan.android.myfriends.R;
import com.meituan.android.myfriends.common.utils.DisplayUtils;
import com.meituan.android.myfriends.feed.common.FeedCallback;
import com.meituan.android.myfriends.feed.common.FeedExpandable;
import com.meituan.android.myfriends.feed.common.FeedItem;
import com.meituan.android.myfriends.feed.common.FeedItemBinder;
import com.meituan.android.myfriends.feed.common.FeedRenderContext;
import com.meituan.android.myfriends.feed.model.FeedCommentItemModel;
import com.meituan.android.myfriends.feed.model.FeedCommentModel;
import com.meituan.android.myfriends.feed.model.FeedModel;
import com.meituan.android.myfriends.feed.model.FeedUserModel;
import com.meituan.android.myfriends.feed.utils.FeedMgeUtils;
import com.meituan.android.time.TimeProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as click listener for its own like, comment and more buttons and for views it hands to the
 * renderer or creates itself (comment rows and the expand toggle), telling them apart by view id
 * in onClick.
 */
public class FeedCommentView extends LinearLayout implements View.OnClickListener {
    private static final int logTagHash = "FeedCommentView".hashCode();

    private TextView viewedTimesView;
    private TextView likeCountView;
    private TextView commentCountView;
    private FrameLayout likeButtonLayout;
    private FeedLikeItemView likeImageView;
    private TextView likeButton;
    private FrameLayout commentButtonLayout;
    private TextView commentButton;
    private ImageView moreButton;
    private View dividerLine;
    private LinearLayout likeListLayout;
    private View commentListDivider;
    private View commentListView;
    private LinearLayout commentListContent;

    private CommentActionListener commentListener;
    private FeedLikeChangeListener likeChangeListener;
    /**
     * Source of the current account: getTitle serves as the user id in every comparison and
     * FeedUserModel here, getSubtitle and getId fill the other fields, and when isEnabled is false
     * like and comment clicks register or clear a callback instead of acting.
     */
    private FeedItem accountService;
    /**
     * Receives parameter maps for each action: onPrepare for likes, onAttach for comment reports,
     * onRelease for anonymity changes and onRefresh for deletion; each call site checks it for
     * null first.
     */
    private FeedItemBinder feedService;
    /**
     * Consulted only for feed type 26, to decide whether the more and comment buttons show.
     */
    private FeedExpandable userTypeService;
    /**
     * Builds the like-list view and each comment row; only the attribute-set constructor creates
     * it, and the like and comment list code calls it without a null check.
     */
    private FeedCommentViewFactory commentRenderer;
    /**
     * feedModel is the whole item given to setFeedData and supplies feedMgeModel for click
     * reports; feedCommentModel is its comment part, the state every handler reads and changes.
     */
    private FeedModel feedModel;
    private FeedCommentModel feedCommentModel;

    /**
     * Starts as the builder's defaults; setStyle replaces it without redrawing, so it has to be
     * set before setFeedData to take effect.
     */
    private FeedCommentStyle style = new FeedCommentStyle.Builder().build();
    /**
     * Avatar placeholder resource ids read from the FeedPhoto styleable, each 0 when the attribute
     * is absent.
     */
    private int placeholderLoadingRes = 0;
    private int placeholderErrorRes = 0;
    private int placeholderEmptyRes = 0;
    private int notificationIconRes = 0;
    /**
     * Button widths and comment drawable padding as inflated, kept so adjustCountLayout can undo
     * an earlier shrink before measuring again.
     */
    private int likeButtonWidth;
    private int commentButtonWidth;
    private int commentDrawablePadding;

    /**
     * Leaves commentRenderer and the placeholder ids unset; the attribute-set constructor below is
     * the one that prepares them.
     */
    public FeedCommentView(Context context) {
        super(context);
    }

    public FeedCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each TypedArray is recycled before the next styleable is obtained from the same
        // attributes.
        TypedArray styleAttr = context.obtainStyledAttributes(attrs, R.styleable.FeedPhoto);
        placeholderEmptyRes = styleAttr.getResourceId(R.styleable.FeedPhoto_photo_placeholderEmpty, 0);
        placeholderLoadingRes = styleAttr.getResourceId(R.styleable.FeedPhoto_photo_placeholderLoading, 0);
        placeholderErrorRes = styleAttr.getResourceId(R.styleable.FeedPhoto_photo_placeholderError, 0);
        styleAttr.recycle();

        styleAttr = context.obtainStyledAttributes(attrs, R.styleable.FeedCommentView);
        notificationIconRes = styleAttr.getResourceId(R.styleable.FeedCommentView_notification_icon, 0);
        styleAttr.recycle();

        // The renderer gets the placeholder ids so avatars in like and comment rows share the same
        // loading, error and empty images.
        commentRenderer = new FeedCommentViewFactory();
        commentRenderer.setAvatarStyle(getContext(), placeholderLoadingRes, placeholderErrorRes, placeholderEmptyRes);
    }

    public void setAccountService(FeedItem accountService) {
        this.accountService = accountService;
    }

    public void setUserTypeService(FeedExpandable userTypeService) {
        this.userTypeService = userTypeService;
    }

    public void setFeedService(FeedItemBinder feedService) {
        this.feedService = feedService;
    }

    @Override
    protected void onFinishInflate() {
        // Binds the child views once inflated; every render and click method reads these fields,
        // so nothing else here works before inflation finishes.
        super.onFinishInflate();

        viewedTimesView = (TextView) findViewById(R.id.feed_item_viewed_times);
        likeCountView = (TextView) findViewById(R.id.feed_item_like_count);
        commentCountView = (TextView) findViewById(R.id.feed_item_comment_count);
        likeButtonLayout = (FrameLayout) findViewById(R.id.feed_item_like_btn_layout);
        likeImageView = (FeedLikeItemView) findViewById(R.id.feed_item_like_image);
        likeButton = (TextView) findViewById(R.id.feed_item_like_btn);
        // Only the like, comment and more buttons are wired here; comment rows get this view
        // through createCommentView and the expand toggle is wired in updateCommentList.
        likeButtonLayout.setOnClickListener(this);
        commentButton = (TextView) findViewById(R.id.feed_item_comment_btn);
        commentButtonLayout = (FrameLayout) findViewById(R.id.feed_item_comment_btn_layout);
        commentButtonLayout.setOnClickListener(this);
        moreButton = (ImageView) findViewById(R.id.feed_item_more_btn);
        moreButton.setOnClickListener(this);
        // Captured before any shrink so each render starts from the inflated widths.
        likeButtonWidth = likeButtonLayout.getLayoutParams().width;
        commentButtonWidth = commentButtonLayout.getLayoutParams().width;
        commentDrawablePadding = commentButton.getCompoundDrawablePadding();

        dividerLine = findViewById(R.id.divider_line);

        likeListLayout = (LinearLayout) findViewById(R.id.feed_item_like_list);

        commentListDivider = findViewById(R.id.comment_list_divider_line);
        commentListView = findViewById(R.id.feed_item_comment_list);
        commentListContent = (LinearLayout) findViewById(R.id.feed_item_comment_list_content);
    }

    /**
     * Stores the item, renders its comment model and only then passes the click-report model to
     * the renderer; feed must not be null, while a null comment model leaves everything but the
     * margins untouched.
     */
    public void setFeedData(FeedModel feed) {
        feedModel = feed;
        setFeedData(feedModel.feedCommentModel);
        if (commentRenderer != null) {
            commentRenderer.setMgeModel(feed.feedMgeModel);
        }
    }

    private void setFeedData(FeedCommentModel feed) {
        // Margins are set even when the model is null.
        adjustMargins();

        feedCommentModel = feed;
        if (feedCommentModel != null) {
            String viewedTimesText = null;
            // A non-empty title takes the view-count slot; otherwise buildViewedText gives null
            // when pvCount is 0 or less, which hides the view.
            if (!TextUtils.isEmpty(feedCommentModel.title)) {
                viewedTimesText = feedCommentModel.title;
            } else {
                viewedTimesText = buildViewedText(feedCommentModel.pvCount);
            }
            if (!TextUtils.isEmpty(viewedTimesText) && style.showViewedTimes) {
                viewedTimesView.setText(viewedTimesText);
                viewedTimesView.setVisibility(View.VISIBLE);
            } else {
                viewedTimesView.setVisibility(View.GONE);
            }
            // Like, comment and more controls are enabled only when the feed has an id.
            setInteractionEnabled(!TextUtils.isEmpty(feedCommentModel.feedId));
            setLikeStatus(feedCommentModel.hasOwnLike);
            setLikeCount(feed.likeCount);
            updateLikeList(feed.likeCount, feed.likeUsers);
            setCommentCount(feedCommentModel.commentCount);
            updateCommentList(feedCommentModel.comments, feedCommentModel.isExpanded);
            // For feed type 26 with a userTypeService, more shows when isExpandable is true and
            // the comment button needs isCommentEditable as well; without the service, type 26
            // follows the style flags below.
            if (userTypeService != null && feedCommentModel.feedType == 26) {
                moreButton.setVisibility(userTypeService.isExpandable() ? View.VISIBLE : View.GONE);
                commentButtonLayout
                    .setVisibility(userTypeService.isExpandable() && isCommentEditable() ? View.VISIBLE
                            : View.GONE);
            } else {
                // Other feed types follow the style flags, with type 22 never showing more and
                // type 18 never showing the comment button.
                moreButton.setVisibility(style.showMoreButton && feedCommentModel.feedType != 22 ? View.VISIBLE
                        : View.GONE);
                commentButtonLayout.setVisibility(style.showCommentButton
                        && feed.feedType != 18 ? View.VISIBLE : View.GONE);

            }
            // The like button needs both showLike and showLikeSummary and is hidden for types 4
            // and 18.
            likeButtonLayout.setVisibility(style.showLike && style.showLikeSummary
                    && feed.feedType != 4 && feed.feedType != 18 ? View.VISIBLE
                    : View.GONE);
            // Runs last so the measurement it schedules sees the final text and visibility of the
            // summary row.
            adjustCountLayout();
        }
    }

    /**
     * Unless both layoutMode and likeLayoutMode are FULL_INFO, the divider, like list and comment
     * list are indented 60dp; with both FULL_INFO, the two list icons get 15dp top padding and
     * both dividers lose their bottom margin. Values are assigned rather than added, so repeated
     * calls give the same layout, and re-setting the same params object makes the view lay out
     * again.
     */
    private void adjustMargins() {
        int avatarMarginLeft = DisplayUtils.dpToPx(getContext(), 60);
        View commentIcon = findViewById(R.id.feed_item_comment_list_icon);
        View likeIcon = findViewById(R.id.feed_item_like_list_icon);
        if (style.layoutMode != FeedCommentStyle.LayoutMode.FULL_INFO
                || style.likeLayoutMode != FeedCommentStyle.LayoutMode.FULL_INFO) {
            ((MarginLayoutParams) dividerLine.getLayoutParams()).leftMargin = avatarMarginLeft;
            dividerLine.setLayoutParams(dividerLine.getLayoutParams());
            ((MarginLayoutParams) likeListLayout.getLayoutParams()).leftMargin = avatarMarginLeft;
            likeListLayout.setLayoutParams(likeListLayout.getLayoutParams());
            ((MarginLayoutParams) commentListView.getLayoutParams()).leftMargin = avatarMarginLeft;
            commentListView.setLayoutParams(commentListView.getLayoutParams());
        } else {
            int topMargin = DisplayUtils.dpToPx(getContext(), 15);
            commentIcon.setPadding(commentIcon.getPaddingLeft(), topMargin, commentIcon.getPaddingRight(),
                    commentIcon.getPaddingBottom());
            likeIcon.setPadding(likeIcon.getPaddingLeft(), topMargin, likeIcon.getPaddingRight(),
                    likeIcon.getPaddingBottom());
            ((MarginLayoutParams) dividerLine.getLayoutParams()).bottomMargin = 0;
            dividerLine.setLayoutParams(dividerLine.getLayoutParams());
            ((MarginLayoutParams) commentListDivider.getLayoutParams()).bottomMargin = 0;
            commentListDivider.setLayoutParams(commentListDivider.getLayoutParams());
        }
    }

    /**
     * The argument only decides whether text is built; the shown number comes from the model's
     * getPvCountText.
     */
    private String buildViewedText(int viewedTimes) {
        return viewedTimes > 0 ? getResources().getString(R.string.myfriends_feed_pv,
                feedCommentModel.getPvCountText()) : null;
    }

    /**
     * A positive count shows only when the model has no title: in the button when
     * likeCountInButton, else in likeCountView if showLikeCountText. Example: 150 likes with
     * likeCountInButton gives button text "99+" and hides likeCountView; 0 likes restores the
     * plain approve label.
     */
    private void setLikeCount(int likeCount) {
        if (likeCount > 0 && TextUtils.isEmpty(feedCommentModel.title)) {
            if (style.likeCountInButton) {
                likeButton.setText(formatCount(likeCount));
                likeCountView.setVisibility(View.GONE);
            } else {
                if (style.showLikeCountText) {
                    String likeText = getResources().getString(R.string.myfriends_feed_ugc_feed_approve_count,
                            formatCount(likeCount));
                    likeCountView.setText(likeText);
                    likeCountView.setVisibility(View.VISIBLE);
                } else {
                    likeCountView.setVisibility(View.GONE);
                }
            }
        } else {
            likeButton.setText(R.string.myfriends_feed_ugc_feed_approve);
            likeCountView.setVisibility(View.GONE);
        }
    }

    private void updateLikeList(int count, ArrayList<FeedUserModel> users) {
        // With the list turned off both the list and its divider are hidden, and no like view is
        // built.
        if (!style.showLikeList) {
            dividerLine.setVisibility(View.GONE);
            likeListLayout.setVisibility(View.GONE);
        } else {
            // Replace the previously rendered like view, keeping the leading icon
            if (likeListLayout.getChildCount() > 1) {
                likeListLayout.removeViewAt(likeListLayout.getChildCount() - 1);
            }

            // A new like view is built on every call from the count and users given, so the list
            // always reflects the latest toggle.
            View likeView = commentRenderer.createLikeView(feedCommentModel, style, accountService, users, count, null);
            likeListLayout.addView(likeView);

            // users must not be null; the list and divider show only when at least one user
            // exists, after which hideDividerIfNeeded may hide the comment divider.
            likeListLayout.setVisibility(users.size() > 0 ? View.VISIBLE : View.GONE);
            dividerLine.setVisibility(users.size() > 0 ? View.VISIBLE : View.GONE);
            hideDividerIfNeeded();
        }
    }

    private void setLikeStatus(boolean likeStatus) {
        // The button's selected state also tells onClick which click type to report.
        likeButton.setSelected(likeStatus);
        likeImageView.setDrawable(likeStatus);
    }

    private void toggleLike() {
        // Without a binder or with a disabled account, the account callback is cleared and nothing
        // changes.
        if (feedService == null || accountService == null || (accountService != null && !accountService.isEnabled())) {
            if (accountService != null) {
                accountService.setCallback(null);
            }
            return;
        }
        // Title is used as the user id, the same value showMoreDialog and onClick compare authors
        // against.
        FeedUserModel toggleUser = new FeedUserModel(String.valueOf(accountService.getTitle()),
                accountService.getSubtitle(), accountService.getId());
        // The lines below read hasOwnLike, likeCount and likeUsers back from the model after the
        // toggle, so the view is redrawn from model state rather than from the click.
        feedCommentModel.toggleLike(toggleUser);
        setLikeStatus(feedCommentModel.hasOwnLike);
        setLikeCount(feedCommentModel.likeCount);
        updateLikeList(feedCommentModel.likeCount, feedCommentModel.likeUsers);
        sendLikeBroadcast(feedCommentModel.hasOwnLike, toggleUser);

        // actiontype is 1 after a like and 0 after an unlike; content is sent as originuserid.
        HashMap<String, String> params = new HashMap<String, String>(5);
        params.put("originuserid", feedCommentModel.content);
        params.put("actiontype", feedCommentModel.hasOwnLike ? "1" : "0");
        params.put("mainid", feedCommentModel.feedId);
        params.put("feedtype", String.valueOf(feedCommentModel.feedType));
        feedService.onPrepare(params, new FeedRenderContext() {
        });
        // The listener hears of the change last, after the view, the broadcast and the binder.
        if (likeChangeListener != null) {
            likeChangeListener.onFeedLikeChanged(feedCommentModel.feedId, feedCommentModel.hasOwnLike);
        }
    }

    /**
     * Sends a type 200 local broadcast on the UPDATEFEED action with a FeedModel built only from
     * the ids, whose comment model holds just the toggling user and the new like flag, so
     * receivers get this change rather than the whole model.
     */
    private void sendLikeBroadcast(boolean hasLiked, FeedUserModel toggleUser) {
        Intent intent = new Intent();
        intent.setAction("com.meituan.android.myfriends.UPDATEFEED");
        intent.putExtra("type", 200);
        FeedModel feedModel = new FeedModel(this.feedCommentModel.feedId, this.feedCommentModel.id);
        feedModel.feedCommentModel = new FeedCommentModel(feedModel.feedId, feedModel.id);
        feedModel.feedCommentModel.likeUsers.add(toggleUser);
        feedModel.feedCommentModel.hasOwnLike = hasLiked;
        intent.putExtra("feedModel", feedModel);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Told after a like toggle has been applied locally and passed to the binder.
     */
    public static interface FeedLikeChangeListener {

        void onFeedLikeChanged(String feedId, boolean isLiked);
    }

    private void setCommentCount(int commentCount) {
        // Mirrors setLikeCount; when the count is 0 or less or a title is set, feed type 26 shows
        // the add-comment label and every other type the plain comment label.
        if (commentCount > 0 && TextUtils.isEmpty(feedCommentModel.title)) {
            if (style.commentCountInButton) {
                commentButton.setText(formatCount(commentCount));
                commentCountView.setVisibility(View.GONE);
            } else {
                if (style.showCommentCountText) {
                    String commentText = getResources().getString(R.string.myfriends_feed_ugc_feed_comment_count,
                            formatCount(commentCount));
                    commentCountView.setText(commentText);
                    commentCountView.setVisibility(View.VISIBLE);
                } else {
                    commentCountView.setVisibility(View.GONE);
                }
            }
        } else {
            if (feedCommentModel.feedType == 26) {
                commentButton.setText(R.string.myfriends_feed_ugc_feed_add_comment);
            } else {
                commentButton.setText(R.string.myfriends_feed_ugc_feed_comment);
            }
            commentCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the rows from scratch on each call. Collapsed shows at most commentPreviewCount
     * items. Example: 5 comments with a preview count of 3 gives 3 rows plus an expand link
     * formatted with 5 when collapsed, and 5 rows plus a collapse link when expanded.
     */
    private void updateCommentList(ArrayList<FeedCommentItemModel> commentItems, boolean isExpanded) {
        // Cleared before the style check so turning the list off also drops rows from an earlier
        // render.
        commentListContent.removeAllViews();
        if (!style.showCommentList) {
            commentListView.setVisibility(GONE);
        } else {
            // commentItems must not be null; when collapsed, fewer items than the preview count
            // means all are shown.
            int maxLine = isExpanded ? commentItems.size() : Math.min(commentItems.size(),
                    style.commentPreviewCount);
            for (int i = 0; i < maxLine; i++) {
                FeedCommentItemModel commentItem = commentItems.get(i);
                // Marks the users of each rendered comment with type 2, changing the shared model
                // objects before the renderer sees them.
                if (commentItem.fromUser != null)
                    commentItem.fromUser.setType(2);
                if (commentItem.toUser != null)
                    commentItem.toUser.setType(2);
                View commentItemView = commentRenderer.createCommentView(commentItem, style, accountService, this,
                        commentListContent);
                // Only the first row has its divider hidden, and only when the renderer returned a
                // LinearLayout.
                if (i == 0 && commentItemView instanceof LinearLayout) {
                    View lineView = commentItemView.findViewById(R.id.detail_item_divider);
                    lineView.setVisibility(View.GONE);
                }
                commentListContent.addView(commentItemView);
            }
            // The toggle appears whenever there are more items than the preview holds, in either
            // state, so a list that has been expanded can always be collapsed again.
            if (style.enableExpand && commentItems.size() > style.commentPreviewCount) {
                TextView expandText = new TextView(getContext());
                expandText.setGravity(Gravity.LEFT);
                int padding = DisplayUtils.dpToPx(getContext(), 5);
                expandText.setPadding(0, padding, 0, padding);
                expandText.setTextColor(getResources().getColor(R.color.myfriends_feed_user_link));
                expandText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                String text = isExpanded ? getResources().getString(R.string.myfriends_feed_comment_list_collapse)
                        : getResources().getString(R.string.myfriends_feed_comment_list_expand, commentItems.size());
                expandText.setText(text);
                // This id routes its clicks to the expand or collapse branch of onClick.
                expandText.setId(R.id.feed_comment_expand_or_collapse);
                expandText.setOnClickListener(this);
                commentListContent.addView(expandText);
            }
            // Visibility depends on the full list size, not on how many rows were drawn.
            commentListView.setVisibility(commentItems.size() > 0 ? View.VISIBLE : View.GONE);
            commentListDivider.setVisibility(commentItems.size() > 0 ? View.VISIBLE : View.GONE);
            hideDividerIfNeeded();
        }
    }

    // Commenting is allowed only while no note of type "5" exists and the feed is at most a week old
    private boolean isCommentEditable() {
        // With no model or no comment list, commenting stays allowed.
        if (feedCommentModel != null && feedCommentModel.comments != null) {
            boolean hasTopComment = false;
            for (FeedCommentItemModel item : feedCommentModel.comments) {
                if (item != null && TextUtils.equals(item.noteType, "5")) {
                    hasTopComment = true;
                    break;
                }
            }
            if (hasTopComment) {
                return false;
            }
            // Example: a feed time eight days before TimeProvider's current time is more than
            // seven DAY_IN_MILLIS old, so this returns false; exactly seven days still passes.
            long commentTime = feedCommentModel.time;
            if (TimeProvider.currentTimeMillis() - commentTime > DateUtils.DAY_IN_MILLIS * 7) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a FeedModel holding only the ids and this one comment; only types 201 and 202 are
     * sent, any other type builds the intent and drops it.
     */
    private void sendCommentBroadcast(int type, FeedCommentItemModel commentItemModel) {
        Intent intent = new Intent();
        intent.setAction("com.meituan.android.myfriends.UPDATEFEED");
        intent.putExtra("type", type);
        FeedModel feedModel = new FeedModel(this.feedCommentModel.feedId, this.feedCommentModel.id);
        feedModel.feedCommentModel = new FeedCommentModel(feedModel.feedId, feedModel.id);
        if (type == 201 || type == 202) {
            feedModel.feedCommentModel.comments.add(commentItemModel);
            intent.putExtra("feedModel", feedModel);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    /**
     * Caps the shown number at two digits: 100 gives "99+", 99 gives "99", and 0 or negatives are
     * printed as they are.
     */
    private static String formatCount(final int count) {
        return count > 99 ? "99+" : String.valueOf(count);
    }

    /**
     * Turns every interactive control on or off together, so a feed without an id cannot be liked,
     * commented on or opened in the more dialog.
     */
    public void setInteractionEnabled(boolean enabled) {
        likeButtonLayout.setEnabled(enabled);
        likeButton.setEnabled(enabled);
        likeImageView.setEnabled(enabled);
        commentButtonLayout.setEnabled(enabled);
        commentButton.setEnabled(enabled);
        moreButton.setEnabled(enabled);
    }

    /**
     * Reached from the owner-comment dialog's delete entry: passes the item to the model's
     * removeComment, forces the list expanded so the result is visible, redraws count and list,
     * then reports through onAttach and broadcasts it as type 202.
     */
    private void addComment(FeedCommentItemModel commentItemModel) {
        feedCommentModel.removeComment(commentItemModel);
        feedCommentModel.isExpanded = true;
        setCommentCount(feedCommentModel.commentCount);
        updateCommentList(feedCommentModel.comments, feedCommentModel.isExpanded);
        reportComment(commentItemModel);
        sendCommentBroadcast(202, commentItemModel);
    }

    private void reportComment(FeedCommentItemModel commentItemModel) {
        // Skipped without a binder; sends the feed id and type and the item's commentId as noteid.
        if (feedService != null) {

            int feedType = feedCommentModel.feedType;
            String noteId = commentItemModel.commentId;

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("mainid", feedCommentModel.feedId);
            params.put("feedtype", String.valueOf(feedType));
            params.put("noteid", noteId);

            feedService.onAttach(params, new FeedRenderContext() {
            });
        }
    }

    private void hideDividerIfNeeded() {
        // Outside FULL_INFO, when the model has both liking users and comments, the comment
        // divider is hidden; this never makes it visible, so callers set its visibility first.
        // likeUsers and comments must not be null.
        if (style.showLikeList && style.showLikeList && style.layoutMode != FeedCommentStyle.LayoutMode.FULL_INFO
                && feedCommentModel.likeUsers.size() > 0 && feedCommentModel.comments.size() > 0) {
            commentListDivider.setVisibility(View.GONE);
        }
    }

    private void showMoreDialog() {
        // Feeds of other users (or without a signed-in account) only offer reporting
        final boolean isOthersFeed = accountService == null || (feedCommentModel.content != null
                && !feedCommentModel.content.equals(accountService.getTitle()));
        // Feed type 1 with an edit url adds an edit entry to the owner's menu.
        final boolean isCheckin = feedCommentModel.feedType == 1;
        String postOne = this.getResources().getString(R.string.myfriends_feed_ugc_dialog_share);
        String upvote = this.getResources().getString(R.string.myfriends_feed_ugc_review_more_report_mt);
        String cancel = this.getResources().getString(R.string.myfriends_feed_ugc_dialog_cancel);

        String cancelAnnonymous = this.getResources().getString(R.string.myfriends_feed_dialog_cancel_anonymous);
        String openAnnonymous = this.getResources().getString(R.string.myfriends_feed_dialog_be_anonymous);
        // The anonymity entry offers becoming anonymous when the feed is not anonymous, and
        // cancelling it when it is.
        if (!feedCommentModel.isAnonymous) {
            cancelAnnonymous = openAnnonymous;
        }
        String editComment = this.getResources().getString(R.string.myfriends_feed_ugc_review_more_edit_mt);
        String deleteComment = this.getResources().getString(R.string.myfriends_feed_ugc_dialog_delete_mt);

        // Feed type 26 offers share, delete and cancel whoever owns the feed.
        if (feedCommentModel.feedType == 26) {
            final String postOneVar = postOne;
            final String deleteCommentVar = deleteComment;
            final String cancelVar = cancel;
            final String[] items = { postOneVar, deleteCommentVar, cancelVar };

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Choices are matched by label text rather than position, so the menu order
                    // can change without touching the handler.
                    String text = items[which];
                    if (TextUtils.equals(text, postOneVar)) {
                        shareComment();
                        if (feedModel.feedMgeModel != null) {
                            feedModel.feedMgeModel.clickType = 15;
                        }
                    } else if (TextUtils.equals(text, deleteCommentVar)) {
                        confirmDelete();
                        if (feedModel.feedMgeModel != null) {
                            feedModel.feedMgeModel.clickType = 14;
                        }
                    } else if (TextUtils.equals(text, cancelVar)) {
                        if (feedModel.feedMgeModel != null) {
                            feedModel.feedMgeModel.clickType = 16;
                        }
                    }
                    // In this branch reportFeedClick runs for every choice, even when feedMgeModel
                    // is null.
                    FeedMgeUtils.reportFeedClick(feedModel.feedMgeModel);
                }
            };
            new AlertDialog.Builder(getContext()).setItems(items, listener).show();
        } else {
            DialogInterface.OnClickListener listener;
            final String cancelVar = cancel;
            final String annonymousVar = cancelAnnonymous;
            final String editCommentVar = editComment;
            final String upvoteVar = upvote;
            final String deleteCommentVar = deleteComment;
            // Others' feeds get report and cancel; the owner of a type 1 feed with an edit url
            // gets edit, anonymity, delete and cancel; other owners get anonymity, delete and
            // cancel.
            final String[] itemsCopy = isOthersFeed ? new String[] { upvote, cancel }
                    : (isCheckin && !TextUtils.isEmpty(feedCommentModel.editUrl)) ? new String[] {
                            editComment, cancelAnnonymous, deleteComment, cancel } : new String[] {
                            cancelAnnonymous, deleteComment, cancel };
            listener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String text = itemsCopy[which];
                    if (TextUtils.equals(text, upvoteVar)) {
                        openFeedback();
                        if (feedModel.feedMgeModel != null) {
                            feedModel.feedMgeModel.clickType = 21;
                            FeedMgeUtils.reportFeedClick(feedModel.feedMgeModel);
                        }
                    } else if (TextUtils.equals(text, editCommentVar)) {
                        openReviewPage();
                        if (feedModel.feedMgeModel != null) {
                            feedModel.feedMgeModel.clickType = 12;
                            FeedMgeUtils.reportFeedClick(feedModel.feedMgeModel);
                        }
                    } else if (TextUtils.equals(text, deleteCommentVar)) {
                        confirmDelete();
                        if (feedModel.feedMgeModel != null) {
                            feedModel.feedMgeModel.clickType = 14;
                            FeedMgeUtils.reportFeedClick(feedModel.feedMgeModel);
                        }
                    } else if (TextUtils.equals(text, annonymousVar)) {
                        toggleAnonymous();
                        if (feedModel.feedMgeModel != null) {
                            // Click type 13 when the entry offered becoming anonymous, 20 when it
                            // offered cancelling anonymity; the label was fixed when the dialog
                            // opened, before toggleAnonymous flipped the flag.
                            feedModel.feedMgeModel.clickType = annonymousVar.equals(openAnnonymous) ? 13 : 20;
                            FeedMgeUtils.reportFeedClick(feedModel.feedMgeModel);
                        }
                    } else if (TextUtils.equals(text, cancelVar)) {
                        if (feedModel.feedMgeModel != null) {
                            feedModel.feedMgeModel.clickType = 16;
                            FeedMgeUtils.reportFeedClick(feedModel.feedMgeModel);
                        }
                    }
                }
            };
            new AlertDialog.Builder(getContext()).setItems(itemsCopy, listener).show();
        }
    }

    /**
     * Adds reviewid from feedId only when the url lacks that parameter, restricts the intent to
     * this app's package, and prints and ignores any failure such as a bad url or no matching
     * activity.
     */
    private void openReviewPage() {
        if (!TextUtils.isEmpty(feedCommentModel.editUrl)) {
            try {
                Uri.Builder builder = Uri.parse(feedCommentModel.editUrl).buildUpon();
                if (builder.build().getQueryParameter("reviewid") == null && feedCommentModel.feedId != null) {
                    builder.appendQueryParameter("reviewid", feedCommentModel.feedId);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
                intent.setPackage(getContext().getPackageName());
                getContext().startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Opens the share page inside this app with feedId as comment_id and the model's status as
     * poi_id; unlike openReviewPage, a failure to start the activity is not caught here.
     */
    private void shareComment() {
        Uri.Builder builder = Uri.parse("exampleapp://www.shop.example/takeout/sharecomment").buildUpon();
        builder.appendQueryParameter("comment_id", feedCommentModel.feedId);
        builder.appendQueryParameter("poi_id", String.valueOf(feedCommentModel.status));
        Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
        intent.setPackage(getContext().getPackageName());
        getContext().startActivity(intent);
    }

    private void toggleAnonymous() {
        // The local flag flips even without a binder, and the next opening of the more dialog
        // labels its entry from it.
        feedCommentModel.isAnonymous = !feedCommentModel.isAnonymous;
        if (feedService != null) {
            HashMap<String, String> params = new HashMap<String, String>(3);
            // actiontype is 1 when the feed has just become anonymous, 0 when it stopped being so.
            params.put("actiontype", feedCommentModel.isAnonymous ? "1" : "0");
            params.put("feedtype", String.valueOf(feedCommentModel.feedType));
            params.put("mainid", feedCommentModel.feedId);
            feedService.onRelease(params, new FeedRenderContext() {
            });
        }
    }

    /**
     * Needs a shareUrl carrying an extra_id query value; that id is appended as dealfeedbackid to
     * a fixed page, whose url is UTF-8 encoded and opened through a "web" route in this app.
     * Without the url or the id nothing happens.
     */
    private void openFeedback() {
        if (!TextUtils.isEmpty(feedCommentModel.shareUrl)) {
            Uri uri = Uri.parse(feedCommentModel.shareUrl);
            String feedbackId = uri.getQueryParameter("extra_id");
            if (!TextUtils.isEmpty(feedbackId)) {
                try {
                    String feedbackUrl = "https://i.shop.example/awp/hfe/block/895a0bb995b6/43558/index.html";
                    feedbackUrl = Uri.parse(feedbackUrl).buildUpon()
                        .appendQueryParameter("dealfeedbackid", feedbackId).build().toString();
                    Intent intent = new UriUtils.Builder("web").appendParam("url", URLEncoder.encode(feedbackUrl, "UTF-8")).toIntent();
                    intent.setPackage(getContext().getPackageName());
                    getContext().startActivity(intent);
                } catch (UnsupportedEncodingException e) {
                    // do nothing
                }

            }
        }
    }

    /**
     * The prompt is picked by feed type: 26 and 1 share one message, 3 and 4 each have their own,
     * every other type uses the photo prompt. Only the positive button leads to deleteFeed.
     */
    private void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.myfriends_feed_ugc_dialog_hint)
            .setMessage(
                feedCommentModel.feedType == 26 || feedCommentModel.feedType == 1 ? R.string.myfriends_feed_ugc_delete_review_prompt_mt
                        : feedCommentModel.feedType == 3 ? R.string.myfriends_feed_ugc_delete_checkin_prompt
                                : feedCommentModel.feedType == 4 ? R.string.myfriends_feed_ugc_delete_like_prompt
                                        : R.string.myfriends_feed_ugc_delete_photo_prompt)
            .setPositiveButton(R.string.myfriends_feed_ugc_dialog_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteFeed();
                }
            }).setNegativeButton(this.getResources().getString(R.string.myfriends_feed_ugc_dialog_cancel), null);
        builder.show();
    }

    /**
     * Shows a progress dialog, passes poiid from status, mainid and feedtype to onRefresh, and
     * dismisses the dialog once onRefresh returns; without a binder nothing is shown or sent.
     */
    private void deleteFeed() {
        if (feedService != null) {
            ProgressDialog dialog = showProgressDialog(this.getResources().getString(
                    R.string.myfriends_feed_ugc_review_deleting));
            HashMap<String, String> params = new HashMap<String, String>(3);
            params.put("poiid", String.valueOf(feedCommentModel.status));
            params.put("mainid", feedCommentModel.feedId);
            params.put("feedtype", String.valueOf(feedCommentModel.feedType));
            feedService.onRefresh(params, new FeedRenderContext() {
            });
            dialog.dismiss();
        }
    }

    /**
     * Null or empty text falls back to a fixed loading message; back presses and outside touches
     * cannot dismiss it, so the caller must dismiss the returned dialog.
     */
    public ProgressDialog showProgressDialog(String text) {
        ProgressDialog progressDailog = new ProgressDialog(getContext());
        progressDailog.setMessage(TextUtils.isEmpty(text) ? "载入中..." : text);
        progressDailog.setCancelable(false);
        progressDailog.setCanceledOnTouchOutside(false);
        progressDailog.show();
        return progressDailog;
    }

    // Shrinks the like and comment buttons to icons when the summary row overflows
    private void adjustCountLayout() {
        // Restores the saved widths and padding first, so a row that fits after new data is not
        // left shrunk by an earlier render.
        likeButtonLayout.getLayoutParams().width = likeButtonWidth;
        likeButtonLayout.setLayoutParams(likeButtonLayout.getLayoutParams());
        commentButtonLayout.getLayoutParams().width = commentButtonWidth;
        commentButtonLayout.setLayoutParams(commentButtonLayout.getLayoutParams());
        commentButton.setCompoundDrawablePadding(commentDrawablePadding);
        // Sizes are only known after the next layout pass; the listener removes itself on its
        // first call, so each render measures once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                FeedCommentView.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int totalWidth = findViewById(R.id.feed_item_comment_summary).getMeasuredWidth();
                // Adds each summary child's measured width and horizontal margins. Example: a
                // 300px row whose children need 320px in all sets both buttons to 43dp, clears
                // their text and removes the comment drawable padding, leaving only the drawables.
                int overflowWidth = viewedTimesView.getMeasuredWidth()
                        + DisplayUtils.getHorizontalMargins(viewedTimesView) + likeCountView.getMeasuredWidth()
                        + DisplayUtils.getHorizontalMargins(likeCountView) + commentCountView.getMeasuredWidth()
                        + DisplayUtils.getHorizontalMargins(commentCountView) + likeButtonLayout.getMeasuredWidth()
                        + DisplayUtils.getHorizontalMargins(likeButtonLayout) + commentButtonLayout.getMeasuredWidth()
                        + DisplayUtils.getHorizontalMargins(commentButtonLayout);
                if (totalWidth < overflowWidth) {
                    int buttonWidth = DisplayUtils.dpToPx(getContext(), 43);
                    ((MarginLayoutParams) likeButtonLayout.getLayoutParams()).width = buttonWidth;
                    likeButtonLayout.setLayoutParams(likeButtonLayout.getLayoutParams());
                    likeButton.setText("");
                    ((MarginLayoutParams) commentButtonLayout.getLayoutParams()).width = buttonWidth;
                    commentButtonLayout.setLayoutParams(commentButtonLayout.getLayoutParams());
                    commentButton.setText("");
                    commentButton.setCompoundDrawablePadding(0);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.feed_item_like_btn_layout) {
            // Reports click type 9 when the button is already selected and 6 when it is not,
            // before the toggle changes that state.
            if (feedModel.feedMgeModel != null) {
                if (likeButton.isSelected()) {
                    feedModel.feedMgeModel.clickType = 9;
                } else {
                    feedModel.feedMgeModel.clickType = 6;
                }
                FeedMgeUtils.reportFeedClick(feedModel.feedMgeModel);
            }
            // With a disabled account the toggle waits for the callback's onSuccess and no
            // animation plays.
            if (accountService != null && !accountService.isEnabled()) {
                accountService.setCallback(new FeedCallback() {

                    public void onSuccess() {
                        toggleLike();
                    }
                });
            } else {
                // The animation is given the state before toggling, since toggleLike runs after
                // it.
                likeImageView.animateLike(feedCommentModel.hasOwnLike);
                toggleLike();
            }
        } else if (v.getId() == R.id.feed_item_comment_btn_layout) {
            if (feedModel.feedMgeModel != null) {
                feedModel.feedMgeModel.clickType = 7;
                FeedMgeUtils.reportFeedClick(feedModel.feedMgeModel);
            }
            // A disabled account only clears the callback; without a listener the detail url opens
            // in this app with commit set to true, and with a listener and an account a type "1"
            // action is sent with no comment id or target user.
            if (accountService != null && !accountService.isEnabled()) {
                accountService.setCallback(null);
            } else if (commentListener == null) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(feedCommentModel.detailUrl));
                    intent.putExtra("commit", true);
                    intent.setPackage(getContext().getPackageName());
                    getContext().startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (accountService != null) {
                FeedUserModel fromUser = new FeedUserModel(accountService.getTitle(), accountService.getSubtitle(),
                        accountService.getId());
                commentListener.onCommentAction(FeedCommentView.this, v, feedCommentModel.feedId,
                        accountService.getTitle(), null, "1", fromUser, null);
            }
        } else if (v.getId() == R.id.feed_add_comment) {
            if (feedModel.feedMgeModel != null) {
                feedModel.feedMgeModel.clickType = 27;
                FeedMgeUtils.reportFeedClick(feedModel.feedMgeModel);
            }
            // Comment rows carry their FeedCommentItemModel as the view tag.
            FeedCommentItemModel itemModel = (FeedCommentItemModel) v.getTag();
            // Nothing happens when commenting is off in the style, the tag is missing or the
            // comment's noteType is "5".
            if (!style.enableComment || itemModel == null || TextUtils.equals(itemModel.noteType, "5")) {
                return;
            }
            if (accountService != null && !accountService.isEnabled()) {
                accountService.setCallback(null);
            } else if (itemModel != null && accountService != null && commentListener != null && itemModel.hasCommentId()
                    && itemModel.fromUser != null && !TextUtils.equals(itemModel.fromUser.userId, accountService.getTitle())) {
                FeedUserModel fromUser = new FeedUserModel(accountService.getTitle(), accountService.getSubtitle(),
                        accountService.getId());
                commentListener.onCommentAction(FeedCommentView.this, v, feedCommentModel.feedId,
                        accountService.getTitle(), itemModel.commentId, "2", fromUser, itemModel.fromUser);
            }
        } else if (v.getId() == R.id.feed_owner_comment) {
            if (feedModel.feedMgeModel != null) {
                feedModel.feedMgeModel.clickType = 27;
                FeedMgeUtils.reportFeedClick(feedModel.feedMgeModel);
            }
            final FeedCommentItemModel itemModel = (FeedCommentItemModel) v.getTag();
            if (!style.enableComment || TextUtils.equals(itemModel.noteType, "5")) {
                return;
            }
            // Feed type 5 and comments without an id open no dialog.
            boolean isCheckin = feedCommentModel.feedType == 5;
            boolean hasCommentId = itemModel.hasCommentId();
            if (!isCheckin && hasCommentId) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Position 0 is the delete entry; choosing cancel does nothing.
                        if (which == 0) {
                            addComment(itemModel);
                        }
                    }
                };
                String[] items = new String[] { getContext().getResources().getString(
                        R.string.myfriends_feed_ugc_dialog_delete),
                        getContext().getResources().getString(R.string.myfriends_feed_ugc_dialog_cancel) };
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setItems(items, listener);
                builder.show();
            }
        } else if (v.getId() == R.id.feed_comment_expand_or_collapse) {
            // Flips expansion and rebuilds only the comment list, leaving counts and buttons as
            // they are.
            feedCommentModel.isExpanded = !feedCommentModel.isExpanded;
            updateCommentList(feedCommentModel.comments, feedCommentModel.isExpanded);
        } else if (v.getId() == R.id.feed_item_more_btn) {
            if (feedModel.feedMgeModel != null) {
                feedModel.feedMgeModel.clickType = 11;
                FeedMgeUtils.reportFeedClick(feedModel.feedMgeModel);
            }
            // Reports click type 11 first, then opens the menu whose entries depend on feed type
            // and owner.
            showMoreDialog();
        }
    }

    /**
     * Callers in this view pass commentType "1" with null commentId and toUser for a new comment,
     * and "2" with the replied comment's id and author for a reply.
     */
    public static interface CommentActionListener {

        void onCommentAction(FeedCommentView view, View button, String feedId, String feedFrom,
                String commentId, String commentType, FeedUserModel fromUser, FeedUserModel toUser);
    }

    public void setCommentListener(CommentActionListener commentListener) {
        this.commentListener = commentListener;
    }

    public void setOnFeedLikeChangeListener(FeedLikeChangeListener likeChangeListener) {
        this.likeChangeListener = likeChangeListener;
    }

    /**
     * Takes effect at the next setFeedData; nothing is redrawn here.
     */
    public void setStyle(FeedCommentStyle style) {
        this.style = style;
    }

    public FeedCommentStyle getStyle() {
        return this.style;
    }
}
