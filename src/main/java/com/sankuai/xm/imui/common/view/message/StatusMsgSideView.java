/*
 * A status side view that shows either a sending progress bar or a send-failure icon beside a
 * message. The constructor inflates the icon layout and fetches a status adapter. setMessage
 * builds a fresh progress bar and, when an adapter exists, wires the icon click, the bar drawable
 * and the view's vertical placement. updateStatus then picks which of the two indicators, if any,
 * is shown from the message status.
 */
package com.sankuai.xm.imui.common.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.common.util.ViewUtils;
import com.sankuai.xm.imui.session.SessionConfigProvider;
import com.sankuai.xm.imui.session.entity.SessionMessageItem;
import com.sankuai.xm.imui.session.view.adapter.ICommonStatusAdapter;

public class StatusMsgSideView extends BaseMsgSideView {
    protected ImageView failIcon;
    protected ProgressBar progressBar;

    private ICommonStatusAdapter statusAdapter;

    public StatusMsgSideView(Context context) {
        this(context, null);
    }

    public StatusMsgSideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusMsgSideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.xm_sdk_msg_status_layout, this);
        failIcon = (ImageView) findViewById(R.id.xm_sdk_img_chat_msg_send_failed);

        statusAdapter = SessionConfigProvider.getStatusAdapter(this);
    }

    @Override
    public void setMessage(SessionMessageItem message) {
        super.setMessage(message);
        // Removing the old bar before inflating a new one keeps a rebound view from holding
        // duplicate bars.
        ViewUtils.removeFromParent(progressBar);
        inflate(getContext(), R.layout.xm_sdk_chat_progress_bar, this);
        progressBar = (ProgressBar) findViewById(R.id.xm_sdk_progress_chat_msg_sending);

        if (statusAdapter != null) {
            // 设置发送失败图标点击事件
            failIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    statusAdapter.onMsgFailTipClick(failIcon, getMessage());
                }
            });

            int progressBarResource = statusAdapter.getProgressBarResource(getMessage());
            if (progressBarResource != 0) {
                progressBar.setIndeterminateDrawable(getResources().getDrawable(progressBarResource));
            }

            int rule;
            // Gravity 1 aligns to the parent's top and 3 to its bottom; any other value, 2
            // included, centers the view vertically.
            switch (statusAdapter.getStatusGravity(getMessage())) {
                case 1:
                    rule = RelativeLayout.ALIGN_PARENT_TOP;
                    break;
                case 3:
                    rule = RelativeLayout.ALIGN_PARENT_BOTTOM;
                    break;
                default:
                    rule = RelativeLayout.CENTER_VERTICAL;
            }
            // Layout params must already be set on this view. All three rules are cleared before
            // the chosen one is added, so a rule left by an earlier bind cannot combine with the
            // new one.
            LayoutParams params = (LayoutParams) getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            params.addRule(rule);
            requestLayout();
        }
    }

    @Override
    public void updateStatus(SessionMessageItem message) {
        // Status 3 shows the bar and this view, and status 4 shows the icon and this view, each
        // hiding the other indicator. Any other status hides this view and both indicators.
        switch (getMessage().getMessage().getMsgStatus()) {
            case 3:
                ViewUtils.setVisibilityAll(VISIBLE, progressBar, this);
                ViewUtils.setVisibilityAll(GONE, failIcon);
                break;

            case 4:
                ViewUtils.setVisibilityAll(VISIBLE, failIcon, this);
                ViewUtils.setVisibilityAll(GONE, progressBar);
                break;

            default:
                ViewUtils.setVisibilityAll(GONE, failIcon, progressBar, this);
                break;
        }
    }
}
