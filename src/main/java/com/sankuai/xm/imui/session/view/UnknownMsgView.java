/*
 * Shows a fixed not-supported notice for any message that no other view handles.
 */
package com.sankuai.xm.imui.session.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sankuai.xm.im.message.bean.UNKnownMessage;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.session.entity.SessionMessageItem;
import com.sankuai.xm.imui.session.view.adapter.IExtraAdapter;

/**
 * A message this screen can't show: a notice that the type isn't supported.
 */
public class UnknownMsgView extends BaseCommonView<UNKnownMessage, IExtraAdapter<UNKnownMessage>> {
    public UnknownMsgView(Context context) {
        super(context);
    }

    @Override
    protected int getContentLayoutResourceId() {
        return R.layout.xm_sdk_chat_text_msg;
    }

    /**
     * The notice never varies, so it is set once here; with no bindView override, each setMessage
     * changes only the common row.
     */
    @Override
    protected void initSubViews(View contentView, SessionMessageItem<UNKnownMessage> messageItem) {
        ((TextView) contentView.findViewById(R.id.xm_sdk_tv_chat_text)).setText(R.string.xm_sdk_msg_no_support_old);
    }
}
