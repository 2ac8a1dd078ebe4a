package com.dianping.richtext;

/**
 * The rich text a text view shows: plain text or rich text JSON, then the emoji callback.
 */
public class e {
    public final String a;
    public final BaseRichTextView.c b;

    public e(String text, BaseRichTextView.c emojiCallback) {
        a = text;
        b = emojiCallback;
    }

    public void showIn(BaseRichTextView view) {
        view.setRichText(a);
        if (b != null) {
            view.setText(b.a(view.getText()));
        }
    }
}
