package com.sankuai.xm.imui.common.panel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.common.processors.ContentProcessor;
import com.sankuai.xm.imui.common.processors.ProcessorFactory;

/**
 * The send panel as the kit has it: the input bar layout (a subclass picks another) and the
 * kit's emoji.
 */
public class DefaultSendPanelAdapter implements ISendPanelAdapter {

    protected int getInputBarLayout(Context context) {
        return R.layout.xm_sdk_send_panel_input_bar;
    }

    @Override
    public View createInputBar(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(getInputBarLayout(context), parent, false);
    }

    @Override
    public ContentProcessor getEmotionProcessor(Context context) {
        return ProcessorFactory.getInstance().getEmotionProcessor(context);
    }
}
