/*
 * Provides the send button of the input panel: it inflates a button layout, lets subclasses swap
 * the button background, and on click sends the text held by the panel's input editor plugin. The
 * message is reached through getSendPanel(), so the plugin must be attached to a send panel before
 * a click does anything. Whitespace-only text is rejected with a toast, and the editor is cleared
 * either after that toast or after a send that returns 0.
 */
package com.sankuai.xm.imui.common.panel.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sankuai.xm.base.util.ToastUtils;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.imui.ImuiClient;
import com.sankuai.xm.imui.R;

/**
 * 发送按钮插件，点击后发送消息
 */
public class SendPlugin extends BasePlugin {
    public SendPlugin(Context context) {
        this(context, null);
    }

    public SendPlugin(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SendPlugin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setPluginFocusable(false);
    }

    @Override
    protected View inflateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.xm_sdk_send_panel_plugin_send_msg, viewGroup, false);
        // Zero means no override; a subclass returns a drawable resource id from
        // getSendBtnBackgroundResource to restyle the button, and the default keeps the layout's
        // own background.
        if (0 != getSendBtnBackgroundResource()) {
            Button button = (Button) view.findViewById(R.id.send_btn);
            if (null != button) {
                button.setBackgroundResource(getSendBtnBackgroundResource());
            }
        }
        return view;
    }

    protected int getSendBtnBackgroundResource() {
        return 0;
    }

    @Override
    protected void onPluginClick() {
        sendTextMessage(this);
    }

    @Override
    protected String getPluginName() {
        return getResources().getString(R.string.xm_sdk_btn_send);
    }

    @Override
    protected int getPluginIcon() {
        return 0;
    }

    /**
     * Returns null when the plugin has no send panel, and sendTextMessage then silently does
     * nothing.
     */
    private InputEditorPlugin findInputEditorPlugin(BasePlugin basePlugin) {
        return basePlugin.getSendPanel() != null ? basePlugin.getSendPanel().getInputEditorPlugin() : null;
    }

    private void sendTextMessage(BasePlugin basePlugin) {
        InputEditorPlugin inputEditorPlugin = findInputEditorPlugin(basePlugin);
        if (null != inputEditorPlugin) {
            EditText editText = inputEditorPlugin.getEditText();
            TextMessage message = inputEditorPlugin.getTextMessage();
            String sendText = message.getText();
            // Every whitespace character is stripped only for this check, so text such as "  \n"
            // counts as empty, while non-empty text is sent with its whitespace intact.
            if (TextUtils.isEmpty(sendText.replaceAll("\\s", ""))) {
                //消息无内容
                ToastUtils.showToast(getContext(), R.string.xm_sdk_session_msg_tips_empty_message, Toast.LENGTH_SHORT);
                editText.setText(null);
            } else {
                //消息不为空
                message.setText(sendText);
                long ret = ImuiClient.getInstance().sendMessage(message, false);
                // Any non-zero return leaves the typed text in the editor.
                if (ret == 0) {
                    editText.setText(null);
                }
            }
        }
    }
}
