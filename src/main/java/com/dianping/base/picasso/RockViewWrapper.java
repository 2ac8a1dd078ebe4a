/*
 * Shows a RockView icon whose dot geometry and padding scale with the model width, and whose state
 * follows the model's highlight flag. A tap first updates the view itself and then reports a
 * "click" action to the page. Other actions go to the base class.
 */
package com.dianping.base.picasso;

import android.content.Context;
import android.view.View;

import com.dianping.base.picasso.model.RockViewModel;
import com.dianping.base.picasso.widget.RockView;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.util.DisplayUtils;

public class RockViewWrapper extends BaseViewWrapper<RockView, RockViewModel> {
    /**
     * Holds the view from the latest createView. updateView styles only the passed view.
     */
    private RockView rockView;

    @Override
    public RockView createView(Context context) {
        rockView = new RockView(context);
        return rockView;
    }

    @Override
    public void updateView(RockView view, PicassoView picassoView, RockViewModel model, RockViewModel oldModel) {
        view.setDrawableSize(model.getViewParams().width);
        // The width is measured against a 16dp baseline. For example, at density 2, 16dp is 32 px,
        // so a width of 64 gives scale 2.0, a margin of 2 × 4 = 8 and a dot offset of 24.
        float scale = (float) model.getViewParams().width * 1.0F/(float)DisplayUtils.dip2px(view.getContext(), 16.0F);
        int topAndBottomMargin = (int)(scale * DisplayUtils.dip2px(view.getContext(), 2.0F));
        view.setDotRadiusInDp(1);
        view.setDotOffsetInDp((int)(scale * 12.0F), 1);
        // The padding is asymmetric, with one extra unit on top and one less at the bottom, which
        // shifts the content down by 1 within the symmetric margin.
        view.setPadding(0, topAndBottomMargin + 1, 0, topAndBottomMargin - 1);
        view.setTag(2000);
        // highlight may be null; Boolean.TRUE.equals treats null as false.
        view.setState(Boolean.TRUE.equals(model.highlight));
    }

    /**
     * A tap shakes the icon (normal to checked, or back) before the page hears of it.
     */
    @Override
    protected boolean bindAction(final RockView view, final RockViewModel model, final String action) {
        if ("click".equals(action)) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.update();
                    callAction(model, action, null);
                }
            });
            return true;
        }
        // Every action other than "click" is handled by the base class.
        return super.bindAction(view, model, action);
    }

    @Override
    public DecodingFactory<RockViewModel> getDecodingFactory() {
        return RockViewModel.PICASSO_DECODER;
    }
}
