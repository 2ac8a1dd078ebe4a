package com.dianping.richtext.model;

import com.dianping.richtext.RichTextConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The style of one piece of rich text (size and spacing in dp, colour as #RRGGBB, style 1 bold,
 * 2 italic).
 */
public class RichTextStyle {
    public final String linkUrl;
    public final String text;
    public final float fontSize;
    public final float lineSpacing;
    public final String fontFamily;
    public final String fontColor;
    public final int style;

    public RichTextStyle(String linkUrl, String text, float fontSize, float lineSpacing, String fontFamily, String fontColor, int style) {
        this.linkUrl = linkUrl;
        this.text = text;
        this.fontSize = fontSize;
        this.lineSpacing = lineSpacing;
        this.fontFamily = fontFamily;
        this.fontColor = fontColor;
        this.style = style;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject piece = new JSONObject().put(RichTextConstants.textKey, text == null ? "" : text);
        if (fontSize > 0) {
            piece.put(RichTextConstants.textSizeKey, fontSize);
        }
        piece.putOpt(RichTextConstants.textColorKey, fontColor);
        piece.putOpt(RichTextConstants.fontNameKey, fontFamily);
        piece.putOpt(RichTextConstants.lkKey, linkUrl);
        if (style > 0) {
            piece.put(RichTextConstants.textStyleKey, style);
        }
        return piece;
    }
}
