/*
 * Adds a "forward one by one" button to the message multi-select view. A tap, debounced to 500 ms,
 * passes the selected messages to forwardMessages, which keeps only the forwardable ones (each
 * taken from MessageUtils.getCopyMsg with its extension cleared). If none are forwardable it shows
 * a toast, if only some are it asks for confirmation first, and otherwise it posts a
 * ForwardMessageEvent directly. refreshState enables or dims the button depending on whether
 * anything is selected.
 */
package com.sankuai.xm.imui.session.widget;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.base.util.ToastUtils;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.utils.MessageUtils;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.session.SessionConfigProvider;
import com.sankuai.xm.imui.session.event.model.ForwardMessageEvent;
import com.sankuai.xm.imui.session.view.dialog.DialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class ForwardByOneWidget extends MsgSelectionWidget {

    /**
     * Time in ms of the last accepted click; starting at 0 lets the first click through.
     */
    private long lastClickTime = 0;
    /**
     * Set in createView and read by refreshState to toggle enabled state and alpha.
     */
    private RadioButton forwardButton;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.xm_sdk_msg_forward_container_layout, parent, false);
        forwardButton = (RadioButton) view.findViewById(R.id.sdk_sdk_btn_forward_by_one);
        if (forwardButton != null) {
            forwardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //500ms内重复点击忽略
                    long current = System.currentTimeMillis();
                    // Example: after an accepted click at 1000 ms, a click at 1300 ms (300 apart)
                    // is ignored and does not move lastClickTime, so a click at 1600 ms (600
                    // apart) is accepted.
                    if (current - lastClickTime < 500) {
                        return;
                    }
                    lastClickTime = current;
                    forwardMessages(getSelectedMessages());
                }
            });
        }
        return view;
    }

    @Override
    protected void refreshState(IMMessage currentItem, boolean selected) {
        // Changes the button only when its state actually changes: an empty selection disables it
        // at 0.6 alpha.
        if (CollectionUtils2.isEmpty(getSelectedMessages()) && forwardButton.isEnabled()) {
            forwardButton.setEnabled(false);
            forwardButton.setAlpha(0.6f);
            return;
        }
        // A non-empty selection re-enables a disabled button at full opacity.
        if (!CollectionUtils2.isEmpty(getSelectedMessages()) && !forwardButton.isEnabled()) {
            forwardButton.setEnabled(true);
            forwardButton.setAlpha(1.0f);
        }
    }

    private void forwardMessages(List<IMMessage> messages) {
        if (CollectionUtils2.isEmpty(messages)) {
            return;
        }

        final List<IMMessage> supported = new ArrayList<>(messages.size());
        for (IMMessage message : messages) {
            if (MessageUtils.supportForward(message)) {
                IMMessage msg = MessageUtils.getCopyMsg(message);
                // The extension is cleared on the object from getCopyMsg before it is forwarded.
                msg.setExtension(null);
                supported.add(msg);
            }
        }

        if (supported.size() == 0) {
            ToastUtils.show(getContext(), R.string.xm_sdk_msg_forward_by_one_not_support);
        } else if (messages.size() != supported.size()) {
            DialogBuilder builder = new DialogBuilder(getContext());
            builder.setMessage(R.string.xm_sdk_msg_forward_support_notice)
                    .setPositiveButton(R.string.xm_sdk_btn_send, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dispatchForward(supported);
                        }
                    })
                    .setNegativeButton(R.string.xm_sdk_btn_back, null)
                    .show();
        } else {
            dispatchForward(supported);
        }
    }

    /**
     * Forwarding happens by posting the event to the session's SessionConfigProvider found from
     * this widget's context.
     */
    private void dispatchForward(List<IMMessage> messages) {
        //转发
        SessionConfigProvider.obtain(getContext()).postEvent(ForwardMessageEvent.create(messages));
    }
}
