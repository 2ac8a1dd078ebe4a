/*
 * Shows a voice message as a line of text giving its duration, and hands a tap on the row to the
 * session presenter for playback. The presenter is injected with setPresenter; until it is set,
 * taps are ignored.
 */
package com.sankuai.xm.imui.session.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sankuai.xm.im.message.bean.AudioMessage;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.session.entity.SessionMessageItem;
import com.sankuai.xm.imui.session.presenter.SessionPresenter;
import com.sankuai.xm.imui.session.view.adapter.IExtraAdapter;

/**
 * A voice message: its length; a tap plays it through the session's presenter.
 */
public class AudioMsgView extends MediaMsgView<AudioMessage, IExtraAdapter<AudioMessage>> {
    private TextView durationView;
    private SessionPresenter presenter;

    public AudioMsgView(Context context) {
        super(context);
    }

    public void setPresenter(SessionPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected int getContentLayoutResourceId() {
        // Reuses the text message layout, so the duration is drawn as plain text in its text view.
        return R.layout.xm_sdk_chat_text_msg;
    }

    @Override
    protected void initSubViews(View contentView, SessionMessageItem<AudioMessage> messageItem) {
        durationView = (TextView) contentView.findViewById(R.id.xm_sdk_tv_chat_text);
    }

    @Override
    public void bindView(SessionMessageItem<AudioMessage> messageItem) {
        super.bindView(messageItem);
        // durationView is found in initSubViews, so this must run after bindMessage. A duration of
        // 12 reads as the voice label, a space, then 12".
        durationView.setText(getResources().getString(R.string.xm_sdk_msg_voice) + " " + messageItem.getMessage().getDuration() + "\"");
    }

    @Override
    protected void openLink(View view) {
        if (presenter != null) {
            presenter.playVoice(messageItem.getMessage());
        }
    }
}
