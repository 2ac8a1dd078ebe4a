/*
 * Converts the page model's dot color strings into color ints, using gray for normal dots and
 * white for the selected dot when a string cannot be parsed. It runs inside
 * ScrollPageViewModel.switchModel after the common params are set.
 */
package com.dianping.base.picasso.model;

import android.graphics.Color;

import com.dianping.picasso.model.params.PicassoModelParams;

public class ScrollPageViewParams extends PicassoModelParams<ScrollPageViewModel>{
    private static int DEFAULT_NORMAL = Color.GRAY;
    private static int DEFAULT_SELECT = Color.WHITE;
    public int dotColorNormalColor;
    public int dotColorSelectedColor;

    @Override
    public void switchModel(ScrollPageViewModel model) {
        super.switchModel(model);

        // A hidden model skips both parses, so both colors stay 0 on the fresh instance.
        if(!model.hidden) {
            // The default is assigned before parsing, so if parseColor throws, for example on a
            // malformed string, the gray fallback remains. The selected color follows the same
            // pattern with white.
            dotColorNormalColor = DEFAULT_NORMAL;
            try {
                dotColorNormalColor = Color.parseColor(model.dotColorNormal);
            } catch (Exception e) {
                e.printStackTrace();
            }

            dotColorSelectedColor = DEFAULT_SELECT;
            try {
                dotColorSelectedColor = Color.parseColor(model.dotColorSelected);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
