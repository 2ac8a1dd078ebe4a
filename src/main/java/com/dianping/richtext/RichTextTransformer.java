package com.dianping.richtext;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns rich text params into what a BaseRichTextView shows; a title with a subtitle becomes two
 * styled lines of rich text JSON.
 */
public class RichTextTransformer {
    public static RichTextModel transform(Context context, RichTextParams params) {
        if (params == null) {
            return null;
        }
        String text = params.text;
        if (params.titleWithSubtitle && (params.titleStyle != null || params.subtitleStyle != null)) {
            try {
                JSONArray pieces = new JSONArray();
                float lineSpacing = 0;
                for (com.dianping.richtext.model.RichTextStyle style : new com.dianping.richtext.model.RichTextStyle[]{params.titleStyle, params.subtitleStyle}) {
                    if (style == null) {
                        continue;
                    }
                    if (pieces.length() > 0) {
                        pieces.put(new JSONObject().put(RichTextConstants.textKey, "\n"));
                    }
                    pieces.put(style.toJSON());
                    lineSpacing = Math.max(lineSpacing, style.lineSpacing);
                }
                JSONObject rich = new JSONObject().put(RichTextConstants.richTextListKey, pieces);
                if (lineSpacing > 0) {
                    rich.put(RichTextConstants.lineSpacingKey, lineSpacing);
                }
                text = rich.toString();
            } catch (JSONException ignored) {
            }
        }
        return new RichTextModel(text, params.emojiCallback);
    }
}
