/*
 * Shows an emotion message as its name wrapped in brackets, passed through the content processor
 * when one is set; without one the bracketed text shows as is.
 */
package com.sankuai.xm.imui.session.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sankuai.xm.im.message.bean.EmotionMessage;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.common.processors.ContentProcessor;
import com.sankuai.xm.imui.session.entity.SessionMessageItem;
import com.sankuai.xm.imui.session.view.adapter.IExtraAdapter;

/**
 * An emotion message: its name in brackets, drawn as the emoji when the processor knows it.
 */
public class EmotionMsgView extends BaseCommonView<EmotionMessage, IExtraAdapter<EmotionMessage>> {
    private TextView textView;
    /**
     * Optional; it must be set with setEmotionProcessor before binding, or the text stays plain.
     */
    private ContentProcessor emotionProcessor;

    public EmotionMsgView(Context context) {
        super(context);
    }

    public void setEmotionProcessor(ContentProcessor processor) {
        emotionProcessor = processor;
    }

    @Override
    protected int getContentLayoutResourceId() {
        return R.layout.xm_sdk_chat_text_msg;
    }

    @Override
    protected void initSubViews(View contentView, SessionMessageItem<EmotionMessage> messageItem) {
        textView = (TextView) contentView.findViewById(R.id.xm_sdk_tv_chat_text);
    }

    @Override
    public void bindView(SessionMessageItem<EmotionMessage> messageItem) {
        super.bindView(messageItem);
        // A name of smile becomes [smile], and that is the text the processor receives.
        String text = "[" + messageItem.getMessage().getName() + "]";
        textView.setText(emotionProcessor != null ? emotionProcessor.process(text) : text);
    }
}
