/*
 * Displays a PlainCell in the hover layout the same way the single-cell view does. It styles the
 * background, sets margins and paints the Picasso content, then toggles the divider lines and
 * wires a click handler. That handler reports position, data and context to the model's click
 * listener.
 */
package com.dianping.gcdynamicmodule.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.gcdynamicmodule.items.PlainCell;
import com.dianping.gcdynamicmodule.objects.ItemModel;
import com.dianping.picassomodule.R;
import com.dianping.picassomodule.utils.PMUtils;
import com.dianping.picassomodule.utils.PMViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PMHoverItemView extends PMBaseMarginView {

    private PMWrapperPicassoView wrapperView;

    public PMHoverItemView(Context context) {
        this(context, null);
    }

    public PMHoverItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.pm_picasso_hover_view, this);
        wrapperView = (PMWrapperPicassoView) findViewById(R.id.wrapper_picasso_view);
    }

    /**
     * Horizontal margins use ViewUtils.dip2px and vertical ones PMUtils.dip2pxCut, turning the
     * cell's dp margins into pixels on the wrapped content.
     */
    public void bindItem(PlainCell plainCell) {

        super.applyItemStyle(plainCell);

        //绑定内容
        LinearLayout.LayoutParams wrapperViewParams = (LinearLayout.LayoutParams) wrapperView.getLayoutParams();
        //解析margin
        wrapperViewParams.setMargins(ViewUtils.dip2px(getContext(), plainCell.getLeftMargin()), PMUtils.dip2pxCut(getContext(), plainCell.getTopMargin())
                , ViewUtils.dip2px(getContext(), plainCell.getRightMargin()), PMUtils.dip2pxCut(getContext(), plainCell.getBottomMargin()));

        PMViewUtils.paintPicassoInput(holoAgent, wrapperView, plainCell.getItemModel());

        View topLine = findViewById(R.id.top_line);
        // Each line is visible only for a non-null config whose flag is true; a missing key reads
        // as false.
        if (plainCell.getConfig() != null && plainCell.getConfig().optBoolean("showTopLine")) {
            //显示
            topLine.setVisibility(VISIBLE);
        } else {
            topLine.setVisibility(GONE);
        }

        View bottomLine = findViewById(R.id.bottom_line);
        if (plainCell.getConfig() != null && plainCell.getConfig().optBoolean("showBottomLine")) {
            //显示
            bottomLine.setVisibility(VISIBLE);
        } else {
            bottomLine.setVisibility(GONE);
        }

        // row and section are read when the click happens, so they follow the most recent
        // setPosition call.
        wrapperView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemModel model = plainCell.getItemModel();
                JSONObject data = model.data;
                JSONObject params = new JSONObject();
                try {
                    params.put("row", PMHoverItemView.this.row);
                    params.put("section", PMHoverItemView.this.section);
                    // Uses the nested "data" value if present, otherwise an empty object;
                    // model.data must not be null.
                    params.put("data", data.has("data") ? data.opt("data") : new JSONObject());
                    params.put("context", model.context != null ? model.context : new JSONObject());
                } catch (JSONException e) {
                }

                // A clickListener must be set on the model before the first click.
                plainCell.getItemModel().clickListener.onItemClick(plainCell, model, params);
            }
        });
        PMViewUtils.setPicassoViewParentClip(wrapperView);
    }

}
