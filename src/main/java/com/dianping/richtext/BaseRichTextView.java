package com.dianping.richtext;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A TextView showing rich text: a JSON object (or an array of them) with the short keys of
 * RichTextConstants. A list "rl" holds the pieces, each a text "te" with its colour, size,
 * background, underline, strikethrough, bold/italic ("tst": 1 bold, 2 italic, 3 both), font, link
 * ("lk" URL, "la" tag), or an inline image ("u" URL or drawable name, "w"/"h" in dp, "va" 0 bottom,
 * 1 centre, 2 top). Text that is not JSON is shown as it is.
 */
public class BaseRichTextView extends TextView implements LinkClickListener, DrawableUpdateListener {
    private OnTextClickListener onTextClickListener;

    public BaseRichTextView(Context context) {
        super(context);
    }

    public BaseRichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRichTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTextClickListener(OnTextClickListener listener) {
        onTextClickListener = listener;
    }

    public void setRichText(String richText) {
        String trimmed = richText == null ? "" : richText.trim();
        CharSequence text = richText;
        if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
            try {
                text = parse(trimmed);
            } catch (JSONException e) {
                text = richText;
            }
        }
        setText(text);
    }

    private CharSequence parse(String json) throws JSONException {
        TextMetrics.update(getPaint());
        SpannableStringBuilder sb = new SpannableStringBuilder();
        JSONObject paragraph = null;
        JSONArray items;
        if (json.startsWith("[")) {
            items = new JSONArray(json);
        } else {
            paragraph = new JSONObject(json);
            items = paragraph.optJSONArray(RichTextConstants.richTextListKey);
            if (items == null) {
                items = new JSONArray().put(paragraph);
            }
        }
        boolean hasLink = false;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null) {
                hasLink |= append(sb, item);
            }
        }
        if (paragraph != null) {
            int align = paragraph.optInt(RichTextConstants.alignmentKey, -1);
            if (align >= 0 && sb.length() > 0) {
                Layout.Alignment a = align == 1 ? Layout.Alignment.ALIGN_CENTER
                        : align == 2 ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL;
                sb.setSpan(new AlignmentSpan.Standard(a), 0, sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            if (paragraph.has(RichTextConstants.lineSpacingKey)) {
                setLineSpacing(dp(paragraph.optDouble(RichTextConstants.lineSpacingKey)), 1f);
            }
        }
        if (hasLink) {
            setMovementMethod(LinkMovementMethod.getInstance());
        }
        return sb;
    }

    private float dp(double value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) value, getResources().getDisplayMetrics());
    }

    /**
     * Appends one piece; returns whether it is a link.
     */
    private boolean append(SpannableStringBuilder sb, JSONObject item) {
        int start = sb.length();
        String image = item.optString(RichTextConstants.uKey, null);
        if (image != null) {
            int w = (int) dp(item.optDouble(RichTextConstants.wKey, 16));
            int h = (int) dp(item.optDouble(RichTextConstants.hKey, 16));
            int fontHeight = (int) TextMetrics.textHeight;
            int align = item.optInt(RichTextConstants.verticalAlignmentKey, 0);
            NetworkImageSpan span = image.startsWith("http://") || image.startsWith("https://")
                    ? new NetworkImageSpan(getContext(), image, w, h, fontHeight, align, this)
                    : new NetworkImageSpan(getContext(), image, w, h, fontHeight, align);
            sb.append("\uFFFC");
            sb.setSpan(span, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return false;
        }
        String text = item.optString(RichTextConstants.textKey, "");
        if (text.isEmpty()) {
            return false;
        }
        sb.append(text);
        int end = sb.length();
        int flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
        Integer color = color(item, RichTextConstants.textColorKey);
        if (color != null) {
            sb.setSpan(new ForegroundColorSpan(color), start, end, flags);
        }
        Integer bg = color(item, RichTextConstants.backgroundColorKey);
        if (bg != null) {
            sb.setSpan(new BackgroundColorSpan(bg), start, end, flags);
        }
        if (item.has(RichTextConstants.textSizeKey)) {
            sb.setSpan(new AbsoluteSizeSpan(item.optInt(RichTextConstants.textSizeKey), true), start, end, flags);
        }
        if (item.optBoolean(RichTextConstants.underlineKey)) {
            sb.setSpan(new UnderlineSpan(), start, end, flags);
        }
        if (item.optBoolean(RichTextConstants.strikethroughKey)) {
            sb.setSpan(new StrikethroughSpan(), start, end, flags);
        }
        int style = item.optInt(RichTextConstants.textStyleKey, 0);
        if (style > 0) {
            sb.setSpan(new StyleSpan(style & Typeface.BOLD_ITALIC), start, end, flags);
        }
        String font = item.optString(RichTextConstants.fontNameKey, null);
        if (font != null) {
            sb.setSpan(new CustomTypefaceSpan(font, Typeface.create(font, Typeface.NORMAL)), start, end, flags);
        }
        String link = item.optString(RichTextConstants.lkKey, null);
        if (link != null) {
            sb.setSpan(new LinkActionSpan(link, item.optString(RichTextConstants.laKey, null), color != null,
                    !item.optBoolean(RichTextConstants.underlineKey, true)), start, end, flags);
            return true;
        }
        return false;
    }

    private static Integer color(JSONObject item, String key) {
        String value = item.optString(key, null);
        if (value == null) {
            return null;
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void onClick(String url, String tag) {
        if (onTextClickListener != null) {
            onTextClickListener.onClick(url, tag);
        }
    }

    /**
     * An inline image arrived: lay the text out again.
     */
    @Override
    public void update() {
        setText(getText());
    }

    public interface OnTextClickListener {
        void onClick(String link, String action);
    }

    /**
     * Turns the emoji codes of a shown text into images.
     */
    public interface EmojiCallback {
        CharSequence replaceEmoji(CharSequence text);
    }
}
