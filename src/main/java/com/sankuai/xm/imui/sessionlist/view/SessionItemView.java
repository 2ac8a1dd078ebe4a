package com.sankuai.xm.imui.sessionlist.view;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.common.util.MessageUtils;
import com.sankuai.xm.imui.session.entity.SessionEntry;

/**
 * A row of the session list: the name (the card's, else the chat id), the draft or the last
 * message, its time and the unread count.
 */
public class SessionItemView extends LinearLayout {
    private final TextView nameView;
    private final TextView contentView;
    private final TextView timeView;
    private final TextView unreadView;

    public SessionItemView(Context context) {
        super(context);
        inflate(context, R.layout.xm_sdk_session_item, this);
        nameView = (TextView) findViewById(R.id.tv_session_item_name);
        contentView = (TextView) findViewById(R.id.tv_session_item_content);
        timeView = (TextView) findViewById(R.id.tv_session_item_time);
        unreadView = (TextView) findViewById(R.id.tv_session_item_unread);
    }

    public void setSession(SessionEntry session) {
        nameView.setText(session.getVcard() != null && !TextUtils.isEmpty(session.getVcard().name)
                ? session.getVcard().name : String.valueOf(session.getSessionId().getChatId()));
        contentView.setText(!TextUtils.isEmpty(session.getDraftText()) ? session.getDraftText()
                : MessageUtils.getMessageSummary(session.getLastMessage(), getContext()));
        timeView.setText(session.getLastStamp() > 0 ? DateFormat.format("MM-dd HH:mm", session.getLastStamp()) : "");
        unreadView.setText(String.valueOf(session.getUnreadCount()));
        unreadView.setVisibility(session.getUnreadCount() > 0 ? VISIBLE : GONE);
    }
}
