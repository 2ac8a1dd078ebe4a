/*
 * A side view drawn under a message that inflates a layout holding a failure tip text and shows it
 * for a single message status.
 */
package com.sankuai.xm.imui.common.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.common.util.ViewUtils;
import com.sankuai.xm.imui.session.entity.SessionMessageItem;

public class DefaultBottomMsgSideView extends BaseMsgSideView {

    private TextView failTipText;

    public DefaultBottomMsgSideView(Context context) {
        this(context, null);
    }

    public DefaultBottomMsgSideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultBottomMsgSideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.xm_sdk_chat_msg_status_below, this);
        failTipText = (TextView) findViewById(R.id.xm_sdk_chat_message_fail_tip_text);
    }

    @Override
    public void updateStatus(SessionMessageItem message) {
        if (message == null || message.getMessage() == null) {
            return;
        }
        // Status 1000 makes both this view and the tip visible. Any other status hides only this
        // view, and the tip goes with it whatever its own visibility. A null item, or one with no
        // inner message, leaves visibility as it was.
        if (message.getMessage().getMsgStatus() == 1000) {
            ViewUtils.setVisibilityAll(View.VISIBLE, this, failTipText);
        } else {
            ViewUtils.setVisibilityAll(View.GONE, this);
        }
    }

}
