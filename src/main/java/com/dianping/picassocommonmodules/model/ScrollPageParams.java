/*
 * Turns a ScrollPageViewModel's color strings into ARGB ints after the base params have been
 * applied. A hidden model leaves both color values as they were.
 */
package com.dianping.picassocommonmodules.model;

import android.graphics.Color;
import android.text.TextUtils;

import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.model.params.PicassoModelParams;

public class ScrollPageParams extends PicassoModelParams {

    private static int defaultBackground = 0xff888888;
    private static int defaultTextColor = 0xffffffff;

    public int backgroundColorValue;
    public int textColorValue;

    @Override
    public void switchModel(PicassoModel node) {
        // The cast requires a ScrollPageViewModel, so any other model type throws
        // ClassCastException.
        ScrollPageViewModel model = (ScrollPageViewModel) node;
        applyModel(model);
    }

    public void applyModel(ScrollPageViewModel model) {
        super.switchModel(model);
        if (!model.hidden) {
            backgroundColorValue = defaultBackground;
            if (!TextUtils.isEmpty(model.backgroundColor)) {
                try {
                    // Color.parseColor throws IllegalArgumentException on an unparseable string,
                    // and the catch then leaves the default, so "#zz0000" yields 0xff888888.
                    backgroundColorValue = Color.parseColor(model.backgroundColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            textColorValue = defaultTextColor;
            if (!TextUtils.isEmpty(model.textColor)) {
                try {
                    textColorValue = Color.parseColor(model.textColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
