/*
 * Wraps the input bar's text field. Pasted and inserted text goes through the send panel's emoji
 * processor when one is bound, and reading the text for sending serializes mentions through
 * MentionProcessor. A tap on the field closes any open plugin panel, so the keyboard can take its
 * place.
 */
package com.sankuai.xm.imui.common.panel.plugin;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.common.processors.ContentProcessor;
import com.sankuai.xm.imui.common.processors.MentionProcessor;
import com.sankuai.xm.imui.common.util.ClipboardUtils;
import com.sankuai.xm.imui.common.view.XMEditText;

/**
 * The text field of the input bar: pasted text gets its emoji drawn, mentions are written back
 * as @[uid|name] when the text is sent.
 */
public class InputEditorPlugin extends BasePlugin {
    private final MentionProcessor mentionProcessor = new MentionProcessor();

    public InputEditorPlugin(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        ((XMEditText) getEditText()).setOnPasteListener(new XMEditText.PasteTransformer() {
            @Override
            public CharSequence transform(@NonNull CharSequence pasted) {
                // The processor is read at paste time, not fixed here, since the send panel is
                // only bound after construction. Before then, pasted text stays unchanged.
                ContentProcessor processor = getSendPanel() != null ? getSendPanel().getEmotionProcessor() : null;
                return processor != null ? processor.process(pasted) : pasted;
            }
        });
    }

    @Override
    protected View inflateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // Inflated without attaching, because BasePlugin adds the returned view itself and sets
        // the tap listener on it.
        return layoutInflater.inflate(R.layout.xm_sdk_send_panel_plugin_input, viewGroup, false);
    }

    public EditText getEditText() {
        return (EditText) findViewById(R.id.xm_sdk_send_panel_input);
    }

    /**
     * The text typed, as a message to send.
     */
    public TextMessage getTextMessage() {
        // Mentions are serialized from the editable's contents before the text message is built.
        return ClipboardUtils.createTextMessage(mentionProcessor.serialize(getEditText().getText()).toString());
    }

    /**
     * Puts text (an emoji key) in at the cursor.
     */
    public void insertText(CharSequence text) {
        EditText editText = getEditText();
        ContentProcessor processor = getSendPanel() != null ? getSendPanel().getEmotionProcessor() : null;
        // Selection is -1 when the field has no cursor, so clamping puts the text at the start.
        // With a selection from 3 to 5, the characters at 3 and 4 are replaced.
        editText.getText().replace(Math.max(0, editText.getSelectionStart()), Math.max(0, editText.getSelectionEnd()),
                processor != null ? processor.process(text) : text);
    }

    @Override
    protected void onPluginClick() {
        if (getSendPanel() != null) {
            getSendPanel().hidePanel();
        }
    }

    @Override
    protected String getPluginName() {
        // Empty name and zero icon, because the overridden inflateView never uses them.
        return "";
    }

    @Override
    protected int getPluginIcon() {
        return 0;
    }
}
