/*
 * A RelativeLayout that shows one drawable resource in one of two inflated children, a static
 * image view or a GIF view, choosing by the resource's file suffix and hiding the other. The size
 * to load at comes from its layout width and height, clipped to maxWidth and maxHeight. These come
 * from attached layout params, or during construction from the XML attributes. onMeasure applies
 * the same caps to the measure specs. GIF autoplay must be set before setImageResource to take
 * effect on that load.
 */
package com.sankuai.xm.imui.common.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sankuai.xm.base.util.ImageTypeUtils;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.common.util.ResourceUtils;
import com.sankuai.xm.integration.imageloader.ImageLoader;
import com.sankuai.xm.integration.imageloader.ImageScaleType;

public class AdaptiveImageView extends RelativeLayout {

    private View staticView;
    private View gifView;

    private int layoutWidth;
    private int layoutHeight;

    private int maxWidth = Integer.MAX_VALUE;
    private int maxHeight = Integer.MAX_VALUE;

    private boolean autoPlay = true;

    private int imageResId;
    private int scaleType;

    public AdaptiveImageView(Context context) {
        this(context, null);
    }

    public AdaptiveImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdaptiveImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The children must exist before initAttributes, since it may call setImageResource, which
        // switches between them and loads into them.
        inflate(context, R.layout.xm_sdk_view_adaptive_image, this);
        staticView = findViewById(R.id.xm_sdk_chat_img_view);
        gifView = findViewById(R.id.xm_sdk_chat_gif_view);

        initAttributes(context, attrs);
    }

    public void setImageResource(@DrawableRes int resId) {
        // Repeating the current id does nothing; since imageResId starts at 0, a view with no src
        // (srcResId 0) loads nothing.
        if (resId != imageResId) {
            imageResId = resId;
            int[] wh = computeTargetSize();
            // Detection goes by the last segment of the resource's name, so only a resource whose
            // name ends in a GIF suffix takes the animated path.
            String resSuffix = ResourceUtils.getLastSegment(getContext(), resId);
            if (ImageTypeUtils.isGif(resSuffix)) {
                staticView.setVisibility(GONE);
                gifView.setVisibility(VISIBLE);
                ImageLoader.load(getContext(), resId)
                        .size(wh[0], wh[1])
                        .scaleType(scaleType)
                        .asGif()
                        .autoPlay(autoPlay)
                        .loopCount(65535)
                        .into(gifView);
                // The child's layout params are resized to the computed target so the view matches
                // the size the image was requested at.
                applySize(gifView, wh);
            } else {
                gifView.setVisibility(GONE);
                staticView.setVisibility(VISIBLE);
                ImageLoader.load(getContext(), resId)
                        .size(wh[0], wh[1])
                        .scaleType(scaleType)
                        .into(staticView);
                applySize(staticView, wh);
            }
        }
    }

    public AdaptiveImageView setGifAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size is capped and the mode is kept; e.g. an EXACTLY 900 px spec with maxWidth
        // 600 becomes EXACTLY 600.
        int width = MeasureSpec.getSize(widthMeasureSpec) > maxWidth ? maxWidth : MeasureSpec.getSize(widthMeasureSpec);
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec));
        int height = MeasureSpec.getSize(heightMeasureSpec) > maxHeight ? maxHeight : MeasureSpec.getSize(heightMeasureSpec);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null && attrs.getAttributeCount() > 0) {
            // Layout params are not attached yet during construction, so layout_width and
            // layout_height are parsed from the XML attributes and kept as a fallback for
            // computeTargetSize.
            LayoutParams layoutParams = generateLayoutParams(attrs);
            this.layoutWidth = layoutParams.width;
            this.layoutHeight = layoutParams.height;
            // A throwaway ImageView parses maxWidth, maxHeight and scaleType from the same
            // attributes, so this layout honours ImageView's XML attributes.
            ImageView imageView = new ImageView(context, attrs);
            this.maxWidth = imageView.getMaxWidth();
            this.maxHeight = imageView.getMaxHeight();
            this.scaleType = ImageScaleType.fromScaleType(imageView.getScaleType(), 0);
            int srcResId = 0;
            // Scans for android:src by attribute resource id; without it srcResId stays 0.
            for(int i = 0; i < attrs.getAttributeCount(); i++) {
                int resId = attrs.getAttributeNameResource(i);
                switch (resId) {
                    case android.R.attr.src:
                        srcResId = attrs.getAttributeResourceValue(i, 0);
                        break;
                }
            }
            setImageResource(srcResId);
        }
    }

    private int[] computeTargetSize() {
        int width;
        int height;
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        if (layoutParams != null) {
            width  = layoutParams.width;
            height = layoutParams.height;
        } else {
            width  = layoutWidth;
            height = layoutHeight;
        }
        // Each dimension is capped at its max; MATCH_PARENT maps to the max, while WRAP_CONTENT
        // and exact sizes up to the max pass through unchanged. E.g. width 800 with maxWidth 600
        // gives 600.
        return new int[] {
                width > maxWidth ? maxWidth : (width == ViewGroup.LayoutParams.MATCH_PARENT ? maxWidth : width),
                height > maxHeight ? maxHeight : (height == ViewGroup.LayoutParams.MATCH_PARENT ? maxHeight : height)};
    }

    private void applySize(View view, int[] wh) {
        view.getLayoutParams().width = wh[0];
        view.getLayoutParams().height = wh[1];
        view.requestLayout();
    }
}
