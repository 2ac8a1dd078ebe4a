/*
 * Wraps a single PicassoView in a LinearLayout and places it using margin settings read from JSON.
 * A margin object's four sides are parsed into a Margin, with Integer.MIN_VALUE marking a side
 * that is absent. applyMargin turns the present sides into this layout's padding and picks gravity
 * from which sides are present. The inner view is created on first use by any Picasso call, and
 * the clip-children setting is recorded so isClipChildren can report it.
 */
package com.dianping.gcdynamicmodule.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.picasso.PicassoInput;
import com.dianping.picasso.PicassoView;
import com.dianping.picassocontroller.vc.PicassoVCInput;
import com.dianping.picassomodule.objects.Margin;

import org.json.JSONObject;

public class PMWrapperPicassoView extends LinearLayout {

    private PicassoView picassoView;
    private boolean clipChildren;
    private boolean clipChildrenSet;

    public PMWrapperPicassoView(Context context) {
        this(context, null);
    }

    public PMWrapperPicassoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPicassoInput(PicassoInput picassoInput) {
        getPicassoView().setPicassoInput(picassoInput);
    }

    public void paintPicassoInput2(PicassoVCInput vcInput) {
        getPicassoView().paintPicassoInput(vcInput);
    }

    /**
     * Creates the inner view lazily and adds it once with wrap-content size, so setPicassoInput
     * and paintPicassoInput2 always draw into the same child.
     */
    public PicassoView getPicassoView() {
        if (picassoView == null) {
            picassoView = new PicassoView(getContext());
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(picassoView, layoutParams);
        }
        return picassoView;
    }

    private Margin parseMargin(JSONObject config, String key) {
        // Returns null when the key is absent, which applyMargin treats as no margin. If the key
        // is present but not a JSON object, a Margin is still returned with none of its sides set
        // here.
        Margin margin = null;
        if (config.has(key)) {
            margin = new Margin();
            JSONObject jsonObject = config.optJSONObject(key);
            if (jsonObject != null) {
                margin.left = parseMarginValue(jsonObject, "leftMargin");
                margin.right = parseMarginValue(jsonObject, "rightMargin");
                margin.top = parseMarginValue(jsonObject, "topMargin");
                margin.bottom = parseMarginValue(jsonObject, "bottomMargin");
            }
        }
        return margin;
    }

    private int parseMarginValue(JSONObject jsonObject, String key) {
        // Integer.MIN_VALUE means the side was not given. A present but non-numeric value gives 0
        // through optInt.
        if (jsonObject.has(key)) {
            return jsonObject.optInt(key);
        } else {
            return Integer.MIN_VALUE;
        }
    }

    @Override
    public void setClipChildren(boolean clipChildren) {
        super.setClipChildren(clipChildren);
        this.clipChildren = clipChildren;
        this.clipChildrenSet = true;
    }

    /**
     * 设置自定义view的margin
     *
     * @param viewInfo
     */
    public void setMarginByViewInfo(JSONObject viewInfo) {
        // viewInfo must be non-null, since parseMargin calls has on it. setMarginByGridItemInfo
        // instead checks for null and then does nothing.
        Margin margin = this.parseMargin(viewInfo, "fixedMarginInfo");
        this.setMargin(margin);
    }

    /**
     * 设置gridView中单个格子的margin
     *
     * @param gridItemInfo
     */
    public void setMarginByGridItemInfo(JSONObject gridItemInfo) {
        if (gridItemInfo != null) {
            Margin margin = this.parseMargin(gridItemInfo, "marginInfo");
            this.setGridMargin(margin);
        }
    }

    public void applyMargin(Margin margin, boolean gridMargin) {
        //如果没有任何margin
        if (margin == null) {
            if (gridMargin) {
                //居中对齐
                this.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            } else {
                this.setGravity(Gravity.LEFT | Gravity.TOP);
            }

        } else {

            //label margin 设置
            int margin_right = 0;
            int margin_left = 0;
            int margin_top = 0;
            int margin_bottom = 0;

            // A given left side overrides right-side gravity, and a given top overrides bottom, so
            // an axis falls back to center only when neither of its sides is given. For example,
            // right 8 with the other three absent gives a right padding of 8dp in pixels and RIGHT
            // combined with CENTER gravity.
            int horizontalGravity;
            int verticalGravity;

            if (margin.right != Integer.MIN_VALUE) {
                margin_right = ViewUtils.dip2px(getContext(), margin.right);
                //右对齐
                horizontalGravity = Gravity.RIGHT;
            } else {
                horizontalGravity = Gravity.CENTER;
            }

            if (margin.left != Integer.MIN_VALUE) {
                margin_left = ViewUtils.dip2px(getContext(), margin.left);
                //左对齐
                horizontalGravity = Gravity.LEFT;
            }

            if (margin.bottom != Integer.MIN_VALUE) {
                margin_bottom = ViewUtils.dip2px(getContext(), margin.bottom);
                //底对齐
                verticalGravity = Gravity.BOTTOM;
            } else {
                verticalGravity = Gravity.CENTER;
            }

            if (margin.top != Integer.MIN_VALUE) {
                margin_top = ViewUtils.dip2px(getContext(), margin.top);
                //上对齐
                verticalGravity = Gravity.TOP;
            }

            // Margins become this wrapper's padding, so the inner view is inset within the
            // wrapper.
            this.setPadding(margin_left, margin_top, margin_right, margin_bottom);
            this.setGravity(horizontalGravity | verticalGravity);
        }

    }

    public void setMargin(Margin margin) {
        applyMargin(margin, false);
    }

    /**
     * 设置gridMargin
     *
     * @param margin
     */
    public void setGridMargin(Margin margin) {
        applyMargin(margin, true);
    }

    public boolean isClipChildren() {
        // Returns true until setClipChildren is called, then the last value passed.
        return !clipChildrenSet || clipChildren;
    }
}
