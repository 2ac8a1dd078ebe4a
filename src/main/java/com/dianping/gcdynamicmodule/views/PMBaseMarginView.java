package com.dianping.gcdynamicmodule.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.gcdynamicmodule.items.BaseItem;
import com.dianping.gcdynamicmodule.protocols.HoloAgentAware;
import com.dianping.gcdynamicmodule.protocols.MethodCaller;
import com.dianping.picassomodule.R;
import com.dianping.picassomodule.utils.PMUtils;

import org.json.JSONObject;

/**
 * Base LinearLayout for module cells that holds the cell's section, row and the HoloAgent it
 * paints for. Subclasses call applyItemStyle while binding to set the background from the item
 * config. setPosition supplies the row and section that their click handlers report.
 */
public class PMBaseMarginView extends LinearLayout implements HoloAgentAware {
    protected int section;
    protected int row;
    protected HoloAgent holoAgent;

    public PMBaseMarginView(Context context) {
        this(context, null);
    }

    public PMBaseMarginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Forwards the call only when the attached agent also implements MethodCaller. With no agent,
     * or another agent type, the call is dropped silently.
     */
    public void callMethod2(String method, Object object) {
        if (this.holoAgent instanceof MethodCaller) {
            ((MethodCaller) this.holoAgent).callMethod(method, object);
        }
    }

    @Override
    public void setHoloAgent(HoloAgent holoAgent) {
        this.holoAgent = holoAgent;
    }

    /**
     * Later steps overwrite earlier ones: a gradient replaces the plain color, and selectionStyle
     * 1 replaces both with the list-item drawable.
     */
    protected void applyItemStyle(BaseItem baseItem) {

        //设置背景
        if (!baseItem.getConfig().has("backgroundColor")) {
            // With no backgroundColor key the cell defaults to white.
            setBackgroundColor(Color.WHITE);
        } else {
            int color = PMUtils.parseColor(baseItem.getConfig().optString("backgroundColor"));

            // Integer.MAX_VALUE from parseColor counts as no usable color, and the current
            // background is left as it was.
            if (color != Integer.MAX_VALUE) {
                setBackgroundColor(color);
            }
        }
        if (baseItem.getConfig().has("gradientBackgroundColor")) {
            JSONObject jsonObject = baseItem.getConfig().optJSONObject("gradientBackgroundColor");
            setBackground(PMUtils.createGradientDrawable(jsonObject));
        }
        //设置selectionStyle
        int selectionStyle = baseItem.getConfig().optInt("selectionStyle");
        if (1 == selectionStyle) {
            setBackground(getContext().getResources().getDrawable(R.drawable.pm_table_view_item));
        }
    }

    /**
     * Subclass click handlers read these fields when a click happens, so a new position applies
     * from the next click on.
     */
    public void setPosition(int section, int row) {
        this.section = section;
        this.row = row;
    }
}
