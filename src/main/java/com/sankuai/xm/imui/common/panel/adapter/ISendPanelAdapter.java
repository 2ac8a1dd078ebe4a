package com.sankuai.xm.imui.common.panel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.xm.imui.common.processors.ContentProcessor;

/**
 * What a host may change of the send panel: the input bar (its plugins) and the emoji.
 */
public interface ISendPanelAdapter {
    View createInputBar(Context context, ViewGroup parent);

    ContentProcessor getEmotionProcessor(Context context);
}
