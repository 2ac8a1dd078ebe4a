package com.dianping.richtext;

/**
 * The rich text a text view shows: plain text or rich text JSON, then the emoji callback.
 */
public class RichTextModel {
    public final String text;
    public final BaseRichTextView.EmojiCallback emojiCallback;

    public RichTextModel(String text, BaseRichTextView.EmojiCallback emojiCallback) {
        this.text = text;
        this.emojiCallback = emojiCallback;
    }

    public void showIn(BaseRichTextView view) {
        view.setRichText(text);
        if (emojiCallback != null) {
            view.setText(emojiCallback.replaceEmoji(view.getText()));
        }
    }
}
