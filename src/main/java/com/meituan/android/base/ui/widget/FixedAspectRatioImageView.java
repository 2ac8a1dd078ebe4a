/*
 * An image view whose height is computed from its measured width and a width:height ratio. The
 * ratio comes from the view's XML attributes first, then from the style named by the theme
 * attribute fixedAspectRatioImage, then from default integer resources.
 */
package com.meituan.android.base.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.meituan.android.common.ui.R;

/**
 * <pre>
 * 固定长宽比的ImageView
 * 
 * 在布局文件里设置width为match_parent后让控件根据长宽自行设置高度可以使用本类
 * 如果widthMode模式为0，宽高会被设置为0
 * 长宽比默认取资源中的默认值，可以在theme中对fixedAspectRatioImage属性覆盖全局默认值
 * </pre>
 */
public class FixedAspectRatioImageView extends ImageView {

    private int aspectRatioWidth;
    private int aspectRatioHeight;

    public FixedAspectRatioImageView(Context context) {
        this(context, null);
    }

    public FixedAspectRatioImageView(Context context, AttributeSet attrs) {
        // Uses the theme attribute as the default style, so a theme can change the ratio for every
        // instance.
        this(context, attrs, R.attr.fixedAspectRatioImage);
    }

    public FixedAspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources res = getResources();
        int defWidth = res.getInteger(R.integer.default_aspect_ratio_width);
        int defHeight = res.getInteger(R.integer.default_aspect_ratio_height);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedAspectRatioImageView,
                defStyle, 0);
        aspectRatioWidth = a.getInt(R.styleable.FixedAspectRatioImageView_aspectRatioWidth,
                defWidth);
        aspectRatioHeight = a.getInt(R.styleable.FixedAspectRatioImageView_aspectRatioHeight,
                defHeight);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
            // With no width limit there is no width to scale from, so the view takes no space.
            setMeasuredDimension(0, 0);
        } else {
            final int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // The height spec is ignored, and integer division truncates: a 4:3 ratio at width
            // 1000 gives 3 * 1000 / 4 = 750. aspectRatioWidth is the divisor, so it must not be
            // zero.
            final int height = aspectRatioHeight * width / aspectRatioWidth;
            setMeasuredDimension(width, height);
        }
    }

}
