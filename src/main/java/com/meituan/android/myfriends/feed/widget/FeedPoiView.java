/*
 * Builds a shop card in code on a RelativeLayout: a 45dp photo on the left, a row with the shop
 * name and average text, a row below with the poi and poi distance texts, a hidden row for the
 * abnormal name, and a hidden 12dp arrow on the right. Each text setter shows its view for any
 * non-null value, even empty text, and hides it for null; the visibility setters toggle whole rows
 * or the arrow. A click opens jumpUrl inside this app when it is set, otherwise shows
 * abnormalMessage as a toast, and then notifies the ClickCallback.
 */
package com.meituan.android.myfriends.feed.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.imagemanager.DPNetworkImageView;
import com.meituan.android.myfriends.R;
import com.meituan.android.myfriends.common.utils.DisplayUtils;
import com.meituan.android.myfriends.common.utils.ToastUtils;

public class FeedPoiView extends RelativeLayout implements View.OnClickListener {
    private LinearLayout nameLayout;
    private LinearLayout poiLayout;
    private LinearLayout abnormalLayout;
    private TextView shopNameView;
    private TextView abnormalNameView;
    private DPNetworkImageView photoView;
    private TextView averageView;
    private TextView poiView;
    private TextView poiDistanceView;
    private ImageView arrowButton;
    /**
     * jumpUrl takes priority over abnormalMessage on click; each is ignored when null or empty.
     */
    private String jumpUrl;
    private String abnormalMessage;
    /**
     * Placeholder resource ids for the photo; they stay 0 unless the attribute-set constructor
     * reads them from the FeedPhoto styleable.
     */
    private int placeholderLoading = 0;
    private int placeholderError = 0;
    private int placeholderEmpty = 0;
    private ClickCallback clickCallback = null;

    public FeedPoiView(Context context) {
        super(context);
        // This constructor reads no attributes, so the photo gets placeholder ids of 0.
        initViews();
    }

    public FeedPoiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The placeholders must be read before initViews, which hands them to the photo view.
        TypedArray uniqueAttrs = context.obtainStyledAttributes(attrs, R.styleable.FeedPhoto);
        placeholderEmpty = uniqueAttrs.getResourceId(R.styleable.FeedPhoto_photo_placeholderEmpty, 0);
        placeholderLoading = uniqueAttrs.getResourceId(R.styleable.FeedPhoto_photo_placeholderLoading, 0);
        placeholderError = uniqueAttrs.getResourceId(R.styleable.FeedPhoto_photo_placeholderError, 0);
        uniqueAttrs.recycle();
        initViews();
    }

    private void initViews() {
        // The whole card is the click target; none of the child views created here gets a listener
        // of its own.
        setOnClickListener(this);
        setPadding(DisplayUtils.dpToPx(getContext(), 8), DisplayUtils.dpToPx(getContext(), 8), DisplayUtils.dpToPx(getContext(), 8), DisplayUtils.dpToPx(getContext(), 8));
        setBackgroundColor(getResources().getColor(R.color.myfriends_feed_poi_background));

        photoView = new DPNetworkImageView(getContext());
        // The rows anchor to this id with RIGHT_OF, so it has to be set on the photo view.
        photoView.setId(R.id.feed_poi_shop_photo);
        photoView.withPlaceholders(placeholderEmpty, placeholderLoading, placeholderError);
        photoView.withPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP);
        photoView.withReload(false);
        LayoutParams lp1 = new LayoutParams(
                DisplayUtils.dpToPx(getContext(), 45),
                DisplayUtils.dpToPx(getContext(), 45));
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp1.rightMargin = DisplayUtils.dpToPx(getContext(), 8);
        addView(photoView, lp1);

        nameLayout = new LinearLayout(getContext());
        nameLayout.setId(R.id.feed_poi_shop_name_layout);
        nameLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp2 = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.RIGHT_OF, R.id.feed_poi_shop_photo);
        // The name row lies between the photo and the arrow; the arrow is added later, and its id
        // is resolved when the layout is measured.
        lp2.addRule(RelativeLayout.LEFT_OF, R.id.feed_poi_shop_poi_button);
        {
            shopNameView = new TextView(getContext());
            shopNameView.setId(R.id.feed_poi_shop_name);
            shopNameView.setTextSize(14);
            shopNameView.setTextColor(getResources().getColor(R.color.myfriends_feed_deep_gray));
            shopNameView.setSingleLine(true);
            shopNameView.setEllipsize(TextUtils.TruncateAt.END);
            shopNameView.setVisibility(GONE);
            LinearLayout.LayoutParams lp21 =
                    new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            // Zero width with weight 1 gives the name whatever space the average text leaves, so a
            // long name is ellipsized instead of pushing the average text out.
            lp21.weight = 1;
            lp21.rightMargin = DisplayUtils.dpToPx(getContext(), 6);
            nameLayout.addView(shopNameView, lp21);
        }
        {
            averageView = new TextView(getContext());
            averageView.setGravity(Gravity.CENTER_VERTICAL);
            averageView.setId(R.id.feed_poi_shop_avgprice);
            averageView.setTextColor(getResources().getColor(R.color.myfriends_feed_light_gray));
            averageView.setTextSize(14);
            averageView.setVisibility(GONE);
            LinearLayout.LayoutParams lp22 =
                    new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp22.rightMargin = DisplayUtils.dpToPx(getContext(), 2);
            nameLayout.addView(averageView, lp22);
        }
        addView(nameLayout, lp2);

        poiLayout = new LinearLayout(getContext());
        poiLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp3 = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lp3.addRule(RelativeLayout.RIGHT_OF, R.id.feed_poi_shop_photo);
        // Stacked below the name row, which is why that row carries an id.
        lp3.addRule(RelativeLayout.BELOW, R.id.feed_poi_shop_name_layout);
        lp3.addRule(RelativeLayout.LEFT_OF, R.id.feed_poi_shop_poi_button);
        lp3.topMargin = DisplayUtils.dpToPx(getContext(), 5);
        {
            poiView = new TextView(getContext());
            poiView.setId(R.id.feed_poi_shop_poi);
            poiView.setTextColor(getResources().getColor(R.color.myfriends_feed_light_gray));
            poiView.setTextSize(12);
            poiView.setVisibility(GONE);
            poiView.setSingleLine(true);
            poiView.setEllipsize(TextUtils.TruncateAt.END);
            LinearLayout.LayoutParams lp31 =
                    new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            // Same split as the name row: the poi text shrinks and ellipsizes, while the distance
            // keeps its natural width.
            lp31.weight = 1;
            lp31.rightMargin = DisplayUtils.dpToPx(getContext(), 6);
            poiLayout.addView(poiView, lp31);
        }
        {
            poiDistanceView = new TextView(getContext());
            poiDistanceView.setId(R.id.feed_poi_shop_poi_dis);
            poiDistanceView.setTextColor(getResources().getColor(R.color.myfriends_feed_light_gray));
            poiDistanceView.setTextSize(12);
            poiDistanceView.setVisibility(GONE);
            poiDistanceView.setGravity(Gravity.END);
            poiDistanceView.setSingleLine();
            poiDistanceView.setEllipsize(TextUtils.TruncateAt.END);
            LayoutParams lp32 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            poiLayout.addView(poiDistanceView, lp32);
        }

        addView(poiLayout, lp3);

        abnormalLayout = new LinearLayout(getContext());
        abnormalLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Hidden at first and shown through setShopAbnormalLayoutVisible; it is vertically centred
        // beside the photo rather than stacked under the other rows.
        abnormalLayout.setVisibility(GONE);
        LayoutParams lp4 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp4.addRule(RelativeLayout.RIGHT_OF, R.id.feed_poi_shop_photo);
        lp4.addRule(RelativeLayout.CENTER_VERTICAL);
        {
            abnormalNameView = new TextView(getContext());
            abnormalNameView.setTextSize(14);
            abnormalNameView.setTextColor(getResources().getColor(R.color.myfriends_feed_light_gray));
            abnormalNameView.setSingleLine(true);
            abnormalNameView.setEllipsize(TextUtils.TruncateAt.END);
            abnormalNameView.setVisibility(GONE);
            LinearLayout.LayoutParams lp41 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp41.rightMargin = DisplayUtils.dpToPx(getContext(), 6);
            abnormalLayout.addView(abnormalNameView, lp41);
        }
        addView(abnormalLayout, lp4);

        arrowButton = new ImageView(getContext());
        arrowButton.setId(R.id.feed_poi_shop_poi_button);
        arrowButton.setImageDrawable(getResources().getDrawable(R.drawable.myfriends_feed_arrow));
        arrowButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        arrowButton.setVisibility(GONE);
        LayoutParams lp5 =
                new LayoutParams(
                        DisplayUtils.dpToPx(getContext(), 12),
                        DisplayUtils.dpToPx(getContext(), 12));
        // The 24dp left margin keeps a gap between the arrow and the rows anchored LEFT_OF it.
        lp5.leftMargin = DisplayUtils.dpToPx(getContext(), 24);
        lp5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp5.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(arrowButton, lp5);
    }

    /**
     * Null hides the name, and any other value, empty text included, is shown.
     */
    public void setShopName(String shopName) {
        if (shopName != null) {
            shopNameView.setText(shopName);
            shopNameView.setVisibility(VISIBLE);
        } else {
            shopNameView.setVisibility(GONE);
        }
    }

    public void setShopPhoto(String url) {
        // Loading is left to the photo view, whose placeholders were fixed in initViews.
        photoView.loadImage(url);
    }

    public void setShopAverage(String average) {
        if (average != null) {
            averageView.setText(average);
            averageView.setVisibility(VISIBLE);
        } else {
            averageView.setVisibility(GONE);
        }
    }

    public void setShopPoi(String poi) {
        if (poi != null) {
            poiView.setText(poi);
            poiView.setVisibility(VISIBLE);
        } else {
            poiView.setVisibility(GONE);
        }
    }

    public void setShopPoiDistance(String poi) {
        if (poi != null) {
            poiDistanceView.setText(poi);
            poiDistanceView.setVisibility(VISIBLE);
        } else {
            poiDistanceView.setVisibility(GONE);
        }
    }

    /**
     * Read on click; a null or empty value lets the click fall through to the abnormal message.
     */
    public void setJumpUrl(String url) {
        jumpUrl = url;
    }

    public void setShopAbnormalPhoto(Drawable drawable) {
        // Sets the drawable directly on the photo view instead of loading from a URL.
        photoView.setImageDrawable(drawable);
    }

    public void setShopAbnormalMessage(String message) {
        // Shown only as a toast on click, and only when jumpUrl is empty.
        abnormalMessage = message;
    }

    public void setShopAbnormalName(String name) {
        if (name != null) {
            abnormalNameView.setText(name);
            abnormalNameView.setVisibility(VISIBLE);
        } else {
            abnormalNameView.setVisibility(GONE);
        }
    }

    public void setShopNameLayoutVisible(boolean visible) {
        nameLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setShopPoiLayoutVisible(boolean visible) {
        poiLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setShopAbnormalLayoutVisible(boolean visible) {
        abnormalLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setButtonImageViewVisible(boolean visible) {
        arrowButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnFeedPoiViewClickListener(ClickCallback clickCallback){
        this.clickCallback = clickCallback;
    }

    @Override
    public void onClick(View v) {
        // The intent is limited to this app's package, so only activities inside it can handle the
        // URL; any exception from parsing or starting is caught and dropped, so the callback below
        // still runs.
        if(!TextUtils.isEmpty(jumpUrl)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl));
                intent.setPackage(getContext().getPackageName());
                getContext().startActivity(intent);
            } catch (Exception e) {
            }
        } else if(!TextUtils.isEmpty(abnormalMessage)) {
            ToastUtils.showToast(v, abnormalMessage, true);
        }
        // Runs after either branch, and also when neither applies.
        if (clickCallback != null) {
            clickCallback.onItemClick();
        }
    }

    public interface ClickCallback{
        void onItemClick();
    }


}
