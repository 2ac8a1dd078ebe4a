/*
 * Builds the views for a feed item's comment area: one view per reply and one view for the users
 * who liked it. setAvatarStyle must run before either create method, because it is the only place
 * that stores the Context used to inflate and create every view. createCommentView chooses between
 * an inflated detailed row and a single TextView, and createLikeView chooses between an avatar
 * grid and one text of clickable names, both by the given FeedCommentStyle. The optional
 * FeedMgeModel from setMgeModel is shared by all avatar click handlers, which stamp a click type
 * on it and report it before opening a profile.
 */
package com.meituan.android.myfriends.feed.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.imagemanager.DPNetworkImageView;
import com.meituan.android.myfriends.R;
import com.meituan.android.myfriends.common.utils.ColorUtils;
import com.meituan.android.myfriends.common.utils.DisplayUtils;
import com.meituan.android.myfriends.feed.common.FeedItem;
import com.meituan.android.myfriends.feed.model.FeedCommentItemModel;
import com.meituan.android.myfriends.feed.model.FeedCommentModel;
import com.meituan.android.myfriends.feed.model.FeedMgeModel;
import com.meituan.android.myfriends.feed.model.FeedUserModel;
import com.meituan.android.myfriends.feed.utils.FeedMgeUtils;

import java.util.ArrayList;

/**
 * 创建评论view的工厂类
 */

public class FeedCommentViewFactory {
    /**
     * Null until setAvatarStyle is called.
     */
    private Context context;
    private FeedMgeModel mgeModel;
    /**
     * Avatar placeholder styling handed to DPNetworkImageView.withPlaceholder; all three stay 0
     * until setAvatarStyle.
     */
    private int avatarCornerRadius = 0;
    private int avatarBorderWidth = 0;
    private int avatarBorderColor = 0;
    /**
     * Set at most once per factory and never cleared, so a URL found while building one like view
     * also serves later like views.
     */
    private String defaultAvatarUrl;

    /**
     * Shared and mutable: each avatar click overwrites its clickType before reporting, and the
     * last value stays on the object.
     */
    public void setMgeModel(FeedMgeModel feedMgeModel) {
        this.mgeModel = feedMgeModel;
    }

    /**
     * Also stores the Context, so it must run before createCommentView or createLikeView.
     */
    protected void setAvatarStyle(Context context, int round, int borderWidth, int borderColor) {
        this.context = context;
        this.avatarBorderColor = borderColor;
        this.avatarBorderWidth = borderWidth;
        this.avatarCornerRadius = round;
    }

    // 创建回复
    protected View createCommentView(final FeedCommentItemModel model, final FeedCommentStyle style, FeedItem feedItem,
                                  View.OnClickListener clickListener, ViewGroup parent) {
        // Either the inflated detailed row or a bare TextView; both branches then get the same id,
        // background, tag and listener below.
        View commentView;
        if (style.commentDisplayMode == FeedCommentStyle.DisplayMode.FULL_INFO) {
            // Inflated against parent but not attached, so it gets parent-typed layout params and
            // the caller adds it.
            LinearLayout commentFull = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.myfriends_feed_comment_item_detail, parent, false);
            commentView = commentFull;
            DPNetworkImageView avatarImage = (DPNetworkImageView) commentFull.findViewById(R.id.comment_item_detail_avatar);
            avatarImage.loadImage(model.fromUser.avatar);
            avatarImage.withPlaceholder(0, avatarBorderColor);
            avatarImage.withPlaceholder(2, avatarBorderWidth);
            avatarImage.withPlaceholder(1, avatarCornerRadius);
            avatarImage.withPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP);
            // The avatar gets a click listener only when the sender has a profile URL.
            if (!TextUtils.isEmpty(model.fromUser.userProfileUrl)) {
                avatarImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no mge model the click is not reported, but the profile still
                        // opens.
                        if (mgeModel != null) {
                            mgeModel.clickType = 24;
                            FeedMgeUtils.reportFeedClick(mgeModel);
                        }

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.fromUser.userProfileUrl));
                        // Limits the VIEW intent to this app's package, so the URL must resolve to
                        // one of the app's own activities.
                        intent.setPackage(context.getPackageName());
                        context.startActivity(intent);
                    }
                });
            }

            TextView usernameText = (TextView) commentFull.findViewById(R.id.comment_item_detail_username);
            // Mutates the caller's user model before its name text is built below.
            model.fromUser.setType(2);
            if (!style.showClickableName) {
                usernameText.setText(model.fromUser.getColoredName(context));
                // The plain coloured name gets no movement method, so it does not handle link
                // taps.
                usernameText.setMovementMethod(null);
            } else {
                // The user model receives the mge model before getClickableName builds the span.
                model.fromUser.setMgeModel(mgeModel);
                usernameText.setText(model.fromUser.getClickableName(context));
                usernameText.setMovementMethod(LinkMovementMethod.getInstance());
            }

            ((TextView) commentFull.findViewById(R.id.comment_item_detail_created_at)).setText(model.feedId);

            TextView contentText = (TextView) commentFull.findViewById(R.id.comment_item_detail_content);
            contentText.setText(model.getContentText(context));
            contentText.setLineSpacing(DisplayUtils.dpToPx(context, 4), 0.9f);
            // setMovementMethod turns focusable, clickable and long-clickable back on, so the
            // three false calls must come after it; they keep taps outside spans going to the
            // row's click listener.
            contentText.setMovementMethod(SpanClickMovementMethod.getInstance());
            contentText.setFocusable(false);
            contentText.setClickable(false);
            contentText.setLongClickable(false);

        } else {
            // Compact mode: one TextView built in code with the whole reply text.
            TextView contentText = new TextView(context);
            commentView = contentText;
            contentText.setPadding(0, 0, 0, DisplayUtils.dpToPx(context, 2));

            // Reply type "26", or a style without clickable names, shows getToUserText; every
            // other case shows getFromUserText.
            if (!style.showClickableName || TextUtils.equals(model.type, String.valueOf(26))) {
                contentText.setText(model.getToUserText(context));
            } else {
                contentText.setText(model.getFromUserText(context));
            }

            contentText.setLineSpacing(DisplayUtils.dpToPx(context, 4), 0.9f);
            contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            contentText.setMovementMethod(LinkMovementMethod.getInstance());

            // 兼容Android4.3及以下spannable不分发点击事件: 手动找到触点处的ClickableSpan并触发点击
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // Only on API levels below KITKAT: finds the ClickableSpan under the touch and
                // fires it by hand.
                contentText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        CharSequence text = ((TextView) v).getText();
                        // Wraps the text as a Spannable so getSpans works even if getText returned
                        // a plain CharSequence.
                        Spannable stext = Spannable.Factory.getInstance().newSpannable(text);
                        TextView widget = (TextView) v;
                        int action = event.getAction();
                        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                            int x = (int) event.getX();
                            int y = (int) event.getY();
                            // Maps the touch into layout coordinates by removing padding and
                            // adding scroll; a touch at x=50 with 10px left padding and no scroll
                            // becomes x=40.
                            x -= widget.getTotalPaddingLeft();
                            y -= widget.getTotalPaddingTop();
                            x += widget.getScrollX();
                            y += widget.getScrollY();
                            Layout layout = widget.getLayout();
                            int line = layout.getLineForVertical(y);
                            int off = layout.getOffsetForHorizontal(line, x);
                            // Only the first span that covers the touched offset is used.
                            ClickableSpan[] link = stext.getSpans(off, off, ClickableSpan.class);
                            if (link.length != 0) {
                                // The span fires on UP only, but DOWN is also consumed so the UP
                                // reaches this listener.
                                if (action == MotionEvent.ACTION_UP) {
                                    link[0].onClick(widget);
                                }
                                return true;
                            }
                        }
                        // Touches outside a span, and actions other than DOWN and UP, fall back to
                        // the TextView's normal handling.
                        return false;
                    }
                });
            }
        }

        // The owner check takes priority: an owner comment gets feed_owner_comment even when it
        // also has a comment id.
        if (isOwnerComment(model, feedItem)) {
            commentView.setId(R.id.feed_owner_comment);
        } else if (model.hasCommentId()) {
            commentView.setId(R.id.feed_add_comment);
        }
        //点击区域背景
        commentView.setBackgroundResource(R.drawable.myfriends_feed_background_text_pressed);
        // The model is stored as the tag so the shared clickListener can read which comment was
        // tapped.
        commentView.setTag(model);
        commentView.setOnClickListener(clickListener);
        return commentView;
    }

    /**
     * True only when the sender's userId equals the feed item's title string; a null feed item,
     * title or userId gives false.
     */
    private boolean isOwnerComment(FeedCommentItemModel model, FeedItem feedItem) {
        return feedItem != null
                && feedItem.getTitle() != null
                && model.fromUser.userId != null
                && model.fromUser.userId.equals(feedItem.getTitle());
    }

    /**
     * 创建点赞用户view
     */
    View createLikeView(final FeedCommentModel model, FeedCommentStyle style, FeedItem feedItem,
                        ArrayList<FeedUserModel> likeUsr, int usrCnt, Spanned likeUsrTxt) {
        // Either an avatar grid or a single TextView; both get the same layout params at the end.
        View likeView;
        // This 8dp left margin is applied to the returned view and also subtracted when sizing
        // grid rows.
        int linkTextMarginLeft = DisplayUtils.dpToPx(context, 8);

        // 头像墙,每行头像数按屏幕宽度计算
        if (style.likeDisplayMode == FeedCommentStyle.DisplayMode.FULL_INFO) {
            int avatarSize = DisplayUtils.dpToPx(context, 30);
            int avatarMargin = DisplayUtils.dpToPx(context, 8);
            int rowMargin = DisplayUtils.dpToPx(context, 8);
            int avatarMarginTop = DisplayUtils.dpToPx(context, 10);
            LinearLayout likeUsrLayout = new LinearLayout(context);
            likeView = likeUsrLayout;
            likeUsrLayout.setOrientation(LinearLayout.VERTICAL);
            likeUsrLayout.setPadding(0, avatarMarginTop, 0, avatarMarginTop);

            // Avatars per row = usable width / (avatar + right margin); on a 1080px screen at
            // density 3, 1080-90-24-36=930, and 930/(90+24) gives 8 per row.
            int screenWidth = DisplayUtils.getScreenWidth(context);
            int pageMarginH = DisplayUtils.dpToPx(context, 30);
            int parentWith = screenWidth - pageMarginH - linkTextMarginLeft - 36;
            int usrCntPerRow = parentWith / (avatarSize + avatarMargin);

            LinearLayout curRow = new LinearLayout(context);
            curRow.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < likeUsr.size(); i++) {
                // With 8 per row, indices 8, 16, … close the current row, which gets bottom
                // padding as the gap between rows.
                if (i != 0 && (i) % usrCntPerRow == 0) {
                    curRow.setPadding(0, 0, 0, rowMargin);
                    likeUsrLayout.addView(curRow);
                    curRow = new LinearLayout(context);
                    curRow.setOrientation(LinearLayout.HORIZONTAL);
                }

                // 记录当前用户的头像作为默认头像
                FeedUserModel defaultUsr = new FeedUserModel(String.valueOf(feedItem.getTitle()), feedItem.getSubtitle(), feedItem.getId());
                FeedUserModel curUsr = likeUsr.get(i);
                // The first liker whose id matches that user supplies a cached avatar URL, later
                // used for likers with an empty avatar.
                if (curUsr != null && TextUtils.equals(curUsr.userId, defaultUsr.userId) && TextUtils.isEmpty(defaultAvatarUrl)) {
                    defaultAvatarUrl = curUsr.avatar;
                }

                final DPNetworkImageView avatar = new DPNetworkImageView(context);
                // Fallback order: the liker's own avatar, then the cached URL, then the bundled
                // default drawable.
                if (curUsr != null && !TextUtils.isEmpty(curUsr.avatar)) {
                    avatar.loadImage(curUsr.avatar);
                } else if (!TextUtils.isEmpty(defaultAvatarUrl)) {
                    avatar.loadImage(defaultAvatarUrl);
                } else {
                    avatar.setImageDrawable(ContextCompat.getDrawable(avatar.getContext(), R.drawable.myfriends_feed_like_avatar_default));
                }
                avatar.asCircle(true);
                avatar.withPlaceholder(0, avatarBorderColor);
                avatar.withPlaceholder(2, avatarBorderWidth);
                avatar.withPlaceholder(1, avatarCornerRadius);
                avatar.withPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP);
                // Captured per iteration as final, so each listener opens its own liker's profile.
                final String likeUserProfileUrl = likeUsr.get(i).userProfileUrl;
                if (!TextUtils.isEmpty(likeUserProfileUrl)) {
                    avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mgeModel != null) {
                                // Reported with a different click type than the comment avatar.
                                mgeModel.clickType = 23;
                                FeedMgeUtils.reportFeedClick(mgeModel);
                            }

                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(likeUserProfileUrl));
                            intent.setPackage(context.getPackageName());
                            context.startActivity(intent);
                        }
                    });
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(avatarSize, avatarSize);
                layoutParams.setMargins(0, 0, avatarMargin, 0);
                curRow.addView(avatar, layoutParams);
            }

            // Adds the last row, which may be partial and gets no bottom padding.
            likeUsrLayout.addView(curRow);
        } else {
            Spanned likeUsrSpan;
            // A caller-supplied likeUsrTxt is used unchanged; otherwise the name text is built
            // here.
            if (likeUsrTxt == null) {
                SpannableStringBuilder likeUsrStr = new SpannableStringBuilder();
                String separatorSBC;
                int linkColor = context.getResources().getColor(R.color.myfriends_feed_user_link);
                // A full-width comma in the link colour, written as an HTML font tag.
                separatorSBC = "<font color=" + ColorUtils.toHexColor(linkColor) + ">，</font>";
                Spanned separator = Html.fromHtml(separatorSBC);

                // 只保留最后maxLikeUsers个点赞用户
                int startIdx = 0;
                // Keeps only the last maxLikeUsers likers; 12 likers with a maximum of 10 gives
                // startIdx 2, so names 2 to 11.
                if (likeUsr.size() > style.maxLikeUsers) {
                    startIdx = likeUsr.size() - style.maxLikeUsers;
                }

                likeUsrSpan = likeUsrStr;
                for (int i = startIdx; i < likeUsr.size(); i++) {
                    FeedUserModel usr = likeUsr.get(i);
                    // Mutates each liker model before its clickable name is built.
                    usr.setType(1);
                    // A separator follows every name except the last.
                    if (i < likeUsr.size() - 1) {
                        likeUsrSpan = (Spanned) TextUtils.concat(likeUsrSpan, usr.getClickableName(context), separator);
                    } else {
                        likeUsrSpan = (Spanned) TextUtils.concat(likeUsrSpan, usr.getClickableName(context));
                    }
                }

                // 添加"等xx人赞"
                if (usrCnt > style.maxLikeUsers) {
                    // 等xx人赞添加链接跳转
                    String appendText = context.getResources().getString(R.string.myfriends_feed_etc_like_users, model.likeCount);
                    // Added only when usrCnt exceeds maxLikeUsers, yet the number shown comes from
                    // model.likeCount; a tap opens model.detailUrl in-app if it is set.
                    SpannableString appendStr = new SpannableString(appendText);
                    appendStr.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            if (!TextUtils.isEmpty(model.detailUrl)) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.detailUrl));
                                intent.setPackage(context.getPackageName());
                                widget.getContext().startActivity(intent);
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // Draws the suffix in the link colour with no underline.
                            ds.setColor(context.getResources().getColor(R.color.myfriends_feed_user_link));
                            ds.setUnderlineText(false);
                        }
                    }, 0, appendText.length(), 0x12);
                    // Two non-breaking spaces separate the suffix from the last name.
                    likeUsrSpan = (Spanned) TextUtils.concat(likeUsrSpan, Html.fromHtml("&nbsp;&nbsp;"), appendStr);
                }
            } else {
                likeUsrSpan = likeUsrTxt;
            }

            // 点赞用户和“等xxx人赞”使用同一个textview
            TextView likeUsrText = new TextView(context);
            likeView = likeUsrText;
            likeUsrText.setGravity(Gravity.CENTER_VERTICAL);
            likeUsrText.setTextColor(context.getResources().getColor(R.color.myfriends_feed_user_link));
            likeUsrText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            likeUsrText.setText(likeUsrSpan);
            likeUsrText.setLineSpacing(4, 0.9f);
            // LinkMovementMethod makes the clickable names and the suffix respond to taps.
            likeUsrText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // LinearLayout params, so the caller is expected to add likeView to a LinearLayout.
        ViewGroup.LayoutParams linkLayoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        ((LinearLayout.LayoutParams) linkLayoutParams).setMargins(linkTextMarginLeft, 0, 0, 0);
        likeView.setLayoutParams(linkLayoutParams);
        return likeView;
    }

}
