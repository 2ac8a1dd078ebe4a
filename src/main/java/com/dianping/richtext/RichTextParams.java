package com.dianping.richtext;

/**
 * What a text node hands its rich text: the text (plain, or rich text JSON), and for a title with
 * a subtitle ({@code titleWithSubtitle}) the two styles {@code titleStyle} and
 * {@code subtitleStyle}; {@code emojiCallback} turns emoji codes into images.
 */
public class RichTextParams {
    public String text;
    public com.dianping.richtext.model.RichTextStyle titleStyle;
    public com.dianping.richtext.model.RichTextStyle subtitleStyle;
    public boolean titleWithSubtitle;
    public BaseRichTextView.EmojiCallback emojiCallback;

    public RichTextParams(String text) {
        this.text = text;
    }
}
