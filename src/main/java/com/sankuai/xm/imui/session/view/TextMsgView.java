/*
 * Shows a text message in the shared text layout, running it through the row's markup parser when
 * one is set.
 */
package com.sankuai.xm.imui.session.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.session.entity.SessionMessageItem;
import com.sankuai.xm.imui.session.view.adapter.IExtraAdapter;

/**
 * A text message, its emoji and mentions drawn by the view's markup parser.
 */
public class TextMsgView extends BaseCommonView<TextMessage, IExtraAdapter<TextMessage>> {
    private TextView textView;

    public TextMsgView(Context context) {
        super(context);
    }

    @Override
    protected int getContentLayoutResourceId() {
        return R.layout.xm_sdk_chat_text_msg;
    }

    @Override
    protected void initSubViews(View contentView, SessionMessageItem<TextMessage> messageItem) {
        // Found once per row; bindView relies on it, so bindView must run after bindMessage.
        textView = (TextView) contentView.findViewById(R.id.xm_sdk_tv_chat_text);
    }

    @Override
    public void bindView(SessionMessageItem<TextMessage> messageItem) {
        super.bindView(messageItem);
        String text = messageItem.getMessage().getText();
        // Without a markup parser the raw text is shown; the parser must be set before setMessage
        // for its output to appear.
        textView.setText(getMarkupParser() != null ? getMarkupParser().parse(text) : text);
    }
}
