/*
 * Shows one recommended item as a single row: a round 30 dp avatar at the left, a one-line title
 * beside it and a one-line subtitle stretching to the right edge, both ellipsized at the end.
 * Callers fill it through setAvatar, setTexts and setLinkUrl, and a tap on the row opens the link
 * inside this app.
 */
package com.meituan.android.myfriends.feed.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.imagemanager.DPNetworkImageView;
import com.meituan.android.myfriends.R;
import com.meituan.android.myfriends.common.utils.DisplayUtils;

/**
 * 推荐动态信息View
 */

public class RecommendInfoView extends RelativeLayout {

    private DPNetworkImageView avatarView;
    private TextView titleView;
    private TextView subtitleView;

    public RecommendInfoView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        int verticalPadding = DisplayUtils.dpToPx(getContext(), 8f);
        int horizontalPadding = DisplayUtils.dpToPx(getContext(), 15f);
        setBackgroundDrawable(getResources().getDrawable(R.drawable.myfriends_feed_background_recommend_info_item));
        // Padding is 15 dp on the left, 8 dp top and bottom, and none on the right.
        setPadding(horizontalPadding, verticalPadding, 0, verticalPadding);

        avatarView = new DPNetworkImageView(getContext());
        // Avatar and title get ids because later RIGHT_OF rules refer to them; the subtitle needs
        // none since nothing is placed relative to it.
        avatarView.setId(R.id.feed_recommended_info_avatar);
        int avatarSize = DisplayUtils.dpToPx(getContext(), 30);
        LayoutParams params = new LayoutParams(avatarSize, avatarSize);
        params.rightMargin = DisplayUtils.dpToPx(getContext(), 14f);
        params.addRule(CENTER_VERTICAL);
        params.addRule(ALIGN_PARENT_LEFT);
        avatarView.asCircle(true);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatarView.withReload(false);
        addView(avatarView, params);

        titleView = new TextView(getContext());
        titleView.setId(R.id.feed_recommended_info_title);
        LayoutParams params2 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.addRule(CENTER_VERTICAL);
        params2.addRule(RIGHT_OF, R.id.feed_recommended_info_avatar);
        params2.rightMargin = DisplayUtils.dpToPx(getContext(), 6f);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine();
        titleView.setTextColor(getResources().getColor(R.color.myfriends_feed_deep_gray));
        titleView.setTextSize(14f);
        addView(titleView, params2);

        subtitleView = new TextView(getContext());
        LayoutParams params3 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params3.addRule(CENTER_VERTICAL);
        params3.addRule(ALIGN_PARENT_RIGHT);
        // RIGHT_OF the title together with ALIGN_PARENT_RIGHT makes the subtitle fill the space
        // between the title and the right edge.
        params3.addRule(RIGHT_OF, R.id.feed_recommended_info_title);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setSingleLine();
        subtitleView.setTextColor(getResources().getColor(R.color.myfriends_feed_light_gray));
        subtitleView.setTextSize(12f);
        addView(subtitleView, params3);
    }

    public void setAvatar(String recommendAvatarUrl) {
        avatarView.loadImage(recommendAvatarUrl);
    }

    /**
     * The first argument is the subtitle and the second the title, the reverse of their on-screen
     * order.
     */
    public void setTexts(String subtitle, String title) {
        subtitleView.setText(subtitle);
        titleView.setText(title);
    }

    /**
     * An empty or null url removes any earlier listener, so a reused view does not keep opening a
     * previous link.
     */
    public void setLinkUrl(final String url) {
        if (!TextUtils.isEmpty(url)) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setPackage limits the ACTION_VIEW intent to this app's activities; if
                    // nothing matches, startActivity throws, the exception is printed and
                    // swallowed, and the tap does nothing.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setPackage(getContext().getPackageName());
                        getContext().startActivity(intent);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            setOnClickListener(null);
        }
    }
}
