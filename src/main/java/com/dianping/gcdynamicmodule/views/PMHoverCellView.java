/*
 * Displays a SingleCell in the hover layout. bindItem styles the background, sets the Picasso
 * content's margins and paints it, then shows or hides the top and bottom divider lines and wires
 * a click handler. A click sends the position from the last setPosition call, with the cell's data
 * and context, to the model's click listener.
 */
package com.dianping.gcdynamicmodule.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.gcdynamicmodule.items.SingleCell;
import com.dianping.gcdynamicmodule.objects.ItemModel;
import com.dianping.picassomodule.R;
import com.dianping.picassomodule.utils.PMUtils;
import com.dianping.picassomodule.utils.PMViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PMHoverCellView extends PMBaseMarginView {


    private PMWrapperPicassoView wrapperView;

    public PMHoverCellView(Context context) {
        this(context, null);
    }

    public PMHoverCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.pm_picasso_hover_view, this);
        wrapperView = (PMWrapperPicassoView) findViewById(R.id.wrapper_picasso_view);
    }

    /**
     * Left and right margins go through ViewUtils.dip2px and top and bottom through
     * PMUtils.dip2pxCut; both turn the cell's dp values into pixels.
     */
    public void bindItem(SingleCell singleCell) {

        super.applyItemStyle(singleCell);
        //绑定内容
        LinearLayout.LayoutParams wrapperViewParams = (LinearLayout.LayoutParams) wrapperView.getLayoutParams();
        //解析margin
        wrapperViewParams.setMargins(ViewUtils.dip2px(getContext(), singleCell.getLeftMargin()), PMUtils.dip2pxCut(getContext(), singleCell.getTopMargin())
                , ViewUtils.dip2px(getContext(), singleCell.getRightMargin()), PMUtils.dip2pxCut(getContext(), singleCell.getBottomMargin()));

        PMViewUtils.paintPicassoInput(holoAgent, wrapperView, singleCell.getItemModel());

        View topLine = findViewById(R.id.top_line);
        // A divider shows only when the config exists and its flag is true. optBoolean reads a
        // missing key as false, so lines are hidden by default.
        if (singleCell.getConfig() != null && singleCell.getConfig().optBoolean("showTopLine")) {
            //显示
            topLine.setVisibility(VISIBLE);
        } else {
            topLine.setVisibility(GONE);
        }

        View bottomLine = findViewById(R.id.bottom_line);
        if (singleCell.getConfig() != null && singleCell.getConfig().optBoolean("showBottomLine")) {
            //显示
            bottomLine.setVisibility(VISIBLE);
        } else {
            bottomLine.setVisibility(GONE);
        }

        // Params are built at click time, so row and section reflect the latest setPosition call,
        // not the values at bind time.
        wrapperView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                ItemModel model = singleCell.getItemModel();
                JSONObject data = model.data;
                JSONObject params = new JSONObject();
                try {
                    params.put("row", PMHoverCellView.this.row);
                    params.put("section", PMHoverCellView.this.section);
                    // Sends the nested "data" value when present, else an empty object; model.data
                    // itself must be non-null here.
                    params.put("data", data.has("data") ? data.opt("data") : new JSONObject());
                    params.put("context", model.context != null ? model.context : new JSONObject());
                } catch (JSONException e) {
                }

                // The model needs a clickListener set before the view can be clicked.
                singleCell.getItemModel().clickListener.onItemClick(singleCell, model, params);
            }
        });
        PMViewUtils.setPicassoViewParentClip(wrapperView);
    }

}
