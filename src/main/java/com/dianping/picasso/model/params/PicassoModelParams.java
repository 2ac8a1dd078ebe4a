/*
 * Converts a model's dp geometry and color strings into pixels and color ints. switchModel first
 * reads the screen density from the shared context, then scales each size through dip2px and
 * parses each color that passes the validity check. The subclasses shown call it before filling
 * their own fields.
 */
package com.dianping.picasso.model.params;

import android.graphics.Color;

import com.dianping.picasso.ParsingJSHelper;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.model.PicassoModel;

/**
 * The pixel values of a model, worked out once when the model is decoded.
 */
public class PicassoModelParams<T extends PicassoModel> {
    public float scaleInput = 1;
    public int x;
    public int y;
    public int width;
    public int height;
    public int cornerRadius;
    public int borderWidth;
    public int borderColor = Color.TRANSPARENT;
    public int backgroundColor = Color.TRANSPARENT;

    public void switchModel(T model) {
        // Without a context the scale keeps its last value, which is 1 at first.
        if (ParsingJSHelper.sContext != null) {
            scaleInput = ParsingJSHelper.sContext.getResources().getDisplayMetrics().density;
        }
        x = dip2px(model.x, scaleInput);
        y = dip2px(model.y, scaleInput);
        width = dip2px(model.width, scaleInput);
        height = dip2px(model.height, scaleInput);
        cornerRadius = dip2px(model.cornerRadius, scaleInput);
        borderWidth = dip2px(model.borderWidth, scaleInput);
        // An invalid color string leaves the earlier value, transparent by default.
        if (PicassoUtils.isValidColor(model.borderColor)) {
            borderColor = Color.parseColor(model.borderColor);
        }
        if (PicassoUtils.isValidColor(model.backgroundColor)) {
            backgroundColor = Color.parseColor(model.backgroundColor);
        }
    }

    /**
     * Rounds to the nearest pixel, halves away from zero. 10.3 dp at density 1.5 gives 15.45 + 0.5
     * = 15.95, which casts to 15; -10.3 gives -15.95, which casts to -15.
     */
    public int dip2px(float dp, float scale) {
        return (int) (dp * scale + (dp >= 0 ? 0.5f : -0.5f));
    }
}
