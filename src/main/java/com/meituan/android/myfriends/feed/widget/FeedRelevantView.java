/*
 * Card for a related shop, built in code. It has a 45dp photo on the left, a name and an average
 * price on one row, an introduction line below them and a 12dp arrow on the right. Each text
 * setter shows its line for non-null text and hides it for null. A tap anywhere on the card opens
 * jumpUrl inside this app if one is set, then notifies the click listener. The photo's placeholder
 * drawables come from FeedPhoto style attributes read before the children are built.
 */
package com.meituan.android.myfriends.feed.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.imagemanager.DPNetworkImageView;
import com.meituan.android.myfriends.R;
import com.meituan.android.myfriends.common.utils.DisplayUtils;

public class FeedRelevantView extends RelativeLayout implements View.OnClickListener {

    private TextView shopNameView; //店铺名
    private DPNetworkImageView shopPhotoView; //店铺照片
    private TextView avgPriceView; //平均消费
    private TextView poiView; //店铺介绍
    private String jumpUrl; //点击跳转

    private ImageView poiButton;

    private RelevantViewClickListener clickListener;
    /**
     * Resource ids read from attributes; each is 0 when its attribute is absent.
     */
    private int placeholderLoadingRes = 0;
    private int placeholderErrorRes = 0;
    private int placeholderEmptyRes = 0;

    private LinearLayout shopNameLayout;

    public FeedRelevantView(final Context context) {
        super(context);
    }

    public FeedRelevantView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // 获取属性标签
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FeedPhoto);
        // The placeholders must be read before initView, which hands them to the photo view.
        placeholderEmptyRes = typedArray.getResourceId(R.styleable.FeedPhoto_photo_placeholderEmpty, 0);
        placeholderLoadingRes = typedArray.getResourceId(R.styleable.FeedPhoto_photo_placeholderLoading, 0);
        placeholderErrorRes = typedArray.getResourceId(R.styleable.FeedPhoto_photo_placeholderError, 0);
        // The TypedArray is recycled once the three ids have been copied out.
        typedArray.recycle();

        initView();
    }

    private void initView() {
        setOnClickListener(this);
        // 8dp padding on every side of the card.
        setPadding(DisplayUtils.dpToPx(getContext(), 8), DisplayUtils.dpToPx(getContext(), 8), DisplayUtils.dpToPx(getContext(), 8), DisplayUtils.dpToPx(getContext(), 8));
        // 设置background背景
        setBackgroundColor(getResources().getColor(R.color.myfriends_feed_poi_background));

        shopPhotoView = new DPNetworkImageView(getContext());
        shopPhotoView.setId(R.id.feed_poi_shop_photo);
        // Empty, loading and error placeholders, in that order, as read from the attributes.
        shopPhotoView.withPlaceholders(placeholderEmptyRes, placeholderLoadingRes, placeholderErrorRes);
        shopPhotoView.withPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP);
        shopPhotoView.withReload(false);

        LayoutParams params = new LayoutParams(DisplayUtils.dpToPx(getContext(), 45), DisplayUtils.dpToPx(getContext(), 45));
        shopPhotoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.rightMargin = DisplayUtils.dpToPx(getContext(), 8);
        addView(shopPhotoView, params);

        shopNameLayout = new LinearLayout(getContext());
        shopNameLayout.setId(R.id.feed_poi_shop_name_layout);
        shopNameLayout.setOrientation(LinearLayout.HORIZONTAL);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The name row sits between the photo and the arrow. The arrow's id can be referenced
        // before the arrow is added, because RelativeLayout resolves rules at layout time.
        params.addRule(RelativeLayout.RIGHT_OF, R.id.feed_poi_shop_photo);
        params.addRule(RelativeLayout.LEFT_OF, R.id.feed_poi_shop_poi_button);
        // Centred in the card by default; setRelevantNameLayoutCenter can drop this rule.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        shopNameView = new TextView(getContext());
        shopNameView.setId(R.id.feed_poi_shop_name);
        shopNameView.setSingleLine(true);
        shopNameView.setEllipsize(TextUtils.TruncateAt.END);
        // Name, price and introduction start hidden until a setter gives them text.
        shopNameView.setVisibility(GONE);

        LinearLayout.LayoutParams shopNameParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 6dp separates the name from the price, and the price keeps 2dp on its right.
        shopNameParams.rightMargin = DisplayUtils.dpToPx(getContext(), 6);
        shopNameLayout.addView(shopNameView, shopNameParams);

        avgPriceView = new TextView(getContext());
        avgPriceView.setId(R.id.feed_poi_shop_avgprice);
        avgPriceView.setSingleLine(true);
        avgPriceView.setEllipsize(TextUtils.TruncateAt.END);
        avgPriceView.setVisibility(GONE);

        shopNameParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        shopNameParams.rightMargin = DisplayUtils.dpToPx(getContext(), 2);
        shopNameLayout.addView(avgPriceView, shopNameParams);

        addView(shopNameLayout, params);

        poiView = new TextView(getContext());
        poiView.setId(R.id.feed_poi_shop_poi);
        poiView.setVisibility(GONE);
        poiView.setSingleLine(true);
        poiView.setEllipsize(TextUtils.TruncateAt.END);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.rightMargin = DisplayUtils.dpToPx(getContext(), 6);
        params.topMargin = DisplayUtils.dpToPx(getContext(), 5);

        // The introduction sits 5dp below the name row, between the photo and the arrow.
        params.addRule(RelativeLayout.RIGHT_OF, R.id.feed_poi_shop_photo);
        params.addRule(RelativeLayout.BELOW, R.id.feed_poi_shop_name_layout);
        params.addRule(RelativeLayout.LEFT_OF, R.id.feed_poi_shop_poi_button);
        addView(poiView, params);

        poiButton = new ImageView(getContext());
        poiButton.setId(R.id.feed_poi_shop_poi_button);
        poiButton.setImageDrawable(getResources().getDrawable(R.drawable.myfriends_feed_arrow));
        poiButton.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The 12dp arrow is pinned right, kept 24dp clear of the text and centred vertically.
        params = new LayoutParams(DisplayUtils.dpToPx(getContext(), 12), DisplayUtils.dpToPx(getContext(), 12));
        params.leftMargin = DisplayUtils.dpToPx(getContext(), 24);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(poiButton, params);
    }


    /**
     * 设置商家名字
     */
    public void setRelevantName(Spanned relevantName) {
        if (relevantName != null) {
            shopNameView.setText(relevantName);
            shopNameView.setVisibility(VISIBLE);
        } else {
            shopNameView.setVisibility(GONE);
        }
    }

    /**
     * 设置shopname layout 相比于布局是否居中
     *
     * @param isCenter
     */
    public void setRelevantNameLayoutCenter(boolean isCenter) {
            // Changes the existing params in place. Passing 0 removes the rule, so with isCenter
            // false the row keeps only its horizontal rules and sits at the top.
            LayoutParams shopnameParams = (LayoutParams) shopNameLayout.getLayoutParams();
        if (isCenter) {
            shopnameParams.addRule(CENTER_IN_PARENT);


        } else {
            shopnameParams.addRule(CENTER_IN_PARENT, 0);

        }
    }

    /**
     * 设置商家平均价格
     */
    public void setRelevantTitle(Spanned relevantTitle) {
        // Fills the price view beside the name; null hides it.
        if (relevantTitle != null) {
            avgPriceView.setText(relevantTitle);
            avgPriceView.setVisibility(VISIBLE);
        } else {
            avgPriceView.setVisibility(GONE);
        }
    }

    /**
     * 设置店铺介绍
     *
     * @param relevantIntroduction
     */
    public void setRelevantIntroduction(Spanned relevantIntroduction) {
        if (relevantIntroduction != null) {
            poiView.setText(relevantIntroduction);
            poiView.setVisibility(VISIBLE);
        } else {
            poiView.setVisibility(GONE);
        }

    }

    /**
     * 设置商家照片
     *
     * @param relevantPhotoUrl
     */
    public void setRelevantPhoto(String relevantPhotoUrl) {
        // Hands the URL to the photo view's loader without checking it.
        shopPhotoView.loadImage(relevantPhotoUrl);
    }

    /**
     * 设置跳转URL
     *
     * @param url
     */
    public void setJumpUrl(String url) {
        // Only stored here; it is read when the card is tapped.
        jumpUrl = url;
    }

    /**
     * 响应View的回调
     *
     * @param listener
     */
    public void setOnRelevantViewClickListener(RelevantViewClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // An empty or null URL skips navigation. The intent is limited to this package, and any
        // failure to start it, such as no matching activity, is swallowed.
        if (!TextUtils.isEmpty(jumpUrl)) {
            try {
                Intent actionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl));
                actionIntent.setPackage(getContext().getPackageName());
                getContext().startActivity(actionIntent);
            } catch (Exception e) {
            }
        }
        // The listener runs whether or not navigation happened.
        if (clickListener != null) {
            clickListener.onRelevantViewClick();
        }
    }

    /**
     * 点击后的回调
     */
    public interface RelevantViewClickListener {
        void onRelevantViewClick();
    }

}
