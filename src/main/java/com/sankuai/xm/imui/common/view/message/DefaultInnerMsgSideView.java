/*
 * A side view that sits inside a message row and shows a sending progress bar and a status text
 * for the bound message. The constructor inflates the text and fetches a status adapter from the
 * session config. setMessage builds a new progress bar for each bind. updateStatus and
 * updateReceipt both rebuild the text through refreshStatusText, and the adapter decides whether
 * any text appears, its color, and what a click on it does. The status text reads the item
 * returned by getMessage(), not the method argument, so setMessage must run before either update
 * call.
 */
package com.sankuai.xm.imui.common.view.message;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sankuai.xm.im.message.bean.Message;
import com.sankuai.xm.imui.ImuiClient;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.common.util.ViewUtils;
import com.sankuai.xm.imui.session.SessionConfigProvider;
import com.sankuai.xm.imui.session.entity.SessionMessageItem;
import com.sankuai.xm.imui.session.view.adapter.ICommonStatusAdapter;

public class DefaultInnerMsgSideView extends BaseMsgSideView {

    protected ProgressBar progressBar;
    private TextView statusText;

    private ICommonStatusAdapter statusAdapter;

    public DefaultInnerMsgSideView(Context context) {
        this(context, null);
    }

    public DefaultInnerMsgSideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultInnerMsgSideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.xm_sdk_msg_default_inner_side_layout, this);
        statusText = (TextView) findViewById(R.id.xm_sdk_status_text);

        // May be null; refreshStatusText then does nothing, and setMessage keeps the layout's
        // default progress drawable.
        statusAdapter = SessionConfigProvider.getStatusAdapter(this);
    }

    @Override
    public void setMessage(SessionMessageItem message) {
        super.setMessage(message);
        // The old bar is removed before a new one is inflated, so a rebound view never holds two
        // bars and findViewById finds only the new one.
        ViewUtils.removeFromParent(progressBar);
        inflate(getContext(), R.layout.xm_sdk_chat_progress_bar, this);
        progressBar = (ProgressBar) findViewById(R.id.xm_sdk_progress_chat_msg_sending);

        if (statusAdapter != null) {
            int progressBarResource = statusAdapter.getProgressBarResource(getMessage());
            // A resource id of 0 means the adapter has no custom drawable, so the default drawable
            // stays.
            if (progressBarResource != 0) {
                progressBar.setIndeterminateDrawable(getResources().getDrawable(progressBarResource));
            }
        }
    }

    @Override
    public void updateStatus(SessionMessageItem message) {
        // The text is refreshed first so that status 14 can then hide it and show the progress bar
        // in its place.
        refreshStatusText();

        switch (getMessage().getMessage().getMsgStatus()) {
            case 14:
                ViewUtils.setVisibilityAll(VISIBLE, progressBar);
                ViewUtils.setVisibilityAll(GONE, statusText);
                break;

            default:
                ViewUtils.setVisibilityAll(GONE, progressBar);
                break;
        }
    }

    @Override
    public void updateReceipt(SessionMessageItem message) {
        refreshStatusText();
    }

    private void refreshStatusText() {
        if (statusAdapter == null || getContext() == null) {
            return;
        }

        // When the adapter returns anything but VISIBLE, only the text is hidden, and this view's
        // own visibility is left unchanged.
        int visibility = statusAdapter.getMsgStatusVisibility(getMessage());
        if (visibility != VISIBLE) {
            statusText.setVisibility(GONE);
        } else {
            // reset text, then apply the text color
            statusText.setText(null);
            // Clearing the text first means a branch below that sets no text leaves it empty, and
            // the emptiness check at the end then hides the text.
            statusText.setTextColor(statusAdapter.getMsgStatusTextColor(getMessage()));
            // Status 16 is checked before any receipt logic. It shows the recall failure string
            // and disables the text so it cannot be clicked.
            if (getMessage().getMessage().getMsgStatus() == 16) {
                statusText.setVisibility(VISIBLE);
                // 消息撤回失败
                statusText.setText(R.string.xm_sdk_recall_fail);
                statusText.setEnabled(false);
            } else if (ImuiClient.isServerReceiptEnabled() && getMessage().getDirection() == 2) {
                // 是否启用服务端回执
                statusText.setEnabled(true);
                // The click is passed to the adapter with the current item. Branches that disable
                // the text keep a listener set by an earlier bind from firing.
                statusText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        statusAdapter.onMsgStatusClick(statusText, getMessage());
                    }
                });
                // For category 2, an opposite status of 1 gives all read and 3 gives part read;
                // any other value, such as 2, gives all unread.
                if (getMessage().getMessage().getCategory() == 2) {
                    if (getMessage().getOppositeStatus() == 1) {
                        // 全员已读
                        statusText.setText(R.string.xm_sdk_msg_receipt_status_all_read);
                    } else if (getMessage().getOppositeStatus() == 3) {
                        // 部分已读
                        statusText.setText(R.string.xm_sdk_msg_receipt_status_part_read);
                    } else {
                        // 全员未读
                        statusText.setText(R.string.xm_sdk_msg_receipt_status_all_unread);
                    }
                } else {
                    // For any other category, an opposite flag of 0 or below reads as read; for
                    // example, a flag of 2 shows unread.
                    if (getMessage().getOppositeFlag() <= 0) {
                        // 对方已读
                        statusText.setText(R.string.xm_sdk_msg_receipt_status_read);
                    } else {
                        // 对方未读
                        statusText.setText(R.string.xm_sdk_msg_receipt_status_unread);
                    }
                }
            } else if (getMessage().getMessage().isReceipt()) {
                statusText.setVisibility(VISIBLE);
                if (getMessage().getDirection() == 2) {
                    statusText.setEnabled(true);
                    statusText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            statusAdapter.onMsgStatusClick(statusText, getMessage());
                        }
                    });
                    // Only category 1 sets a text here. A receipt state below 0 or above 0 shows
                    // unread, and exactly 0 shows read. Other categories leave the text empty, so
                    // it is hidden.
                    if (getMessage().getMessage().getCategory() == 1) {
                        // 单聊
                        if (getMessage().getReceiptState() < 0) {
                            // 未读
                            statusText.setText(R.string.xm_sdk_msg_receipt_status_unread);
                        } else if (getMessage().getReceiptState() == 0) {
                            // 已读
                            statusText.setText(R.string.xm_sdk_msg_receipt_status_read);
                        } else {
                            // 未读
                            statusText.setText(R.string.xm_sdk_msg_receipt_status_unread);
                        }
                    }
                } else {
                    statusText.setEnabled(false);
                    // For a message in any direction other than 2, the text is disabled and reads
                    // read only when the status equals STATUS_RECEIPT; otherwise the empty string
                    // hides it.
                    if (getMessage().getMessage().getMsgStatus() == Message.STATUS_RECEIPT) {
                        statusText.setText(R.string.xm_sdk_msg_receipt_status_read);
                    } else {
                        statusText.setText("");
                    }
                }
            } else {
                statusText.setVisibility(GONE);
            }

            // The final visibility of both the text and this view follows only whether text was
            // set. Any branch that filled it makes both visible, and an empty text hides both.
            int msgStatusTextVisibility = TextUtils.isEmpty(statusText.getText()) ? GONE : VISIBLE;
            ViewUtils.setVisibilityAll(msgStatusTextVisibility, statusText, this);
        }
    }
}
