package com.dianping.richtext;

/**
 * What a text node hands its rich text: the text (plain, or rich text JSON), and for a title with
 * a subtitle ({@code n}) the two styles {@code k} and {@code l}; {@code o} turns emoji codes into
 * images.
 */
public class j {
    public String a;
    public com.dianping.richtext.model.RichTextStyle k;
    public com.dianping.richtext.model.RichTextStyle l;
    public boolean n;
    public BaseRichTextView.c o;

    public j(String text) {
        a = text;
    }
}
