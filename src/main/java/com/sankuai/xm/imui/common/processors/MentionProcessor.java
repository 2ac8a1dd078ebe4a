/*
 * Converts mention markup of the form "@[uid|name] " into displayed "@name " text carrying an
 * EllipsizedTextSpan with uid and name extras, and converts such spans back into markup. process
 * scans and rewrites the text in place, formatMention and formatMentions build markup and pass it
 * through process, and serialize reverses the rewrite before the text is sent or stored.
 */
package com.sankuai.xm.imui.common.processors;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import com.sankuai.xm.imui.common.view.EllipsizedTextSpan;

import java.util.regex.Pattern;

public class MentionProcessor implements TextProcessor {

    // Matches a serialized mention of the form "@[uid|name] ", where uid may also be "-1" or a "(uid,uid,...)" list.
    private static final Pattern MENTION_PATTERN = Pattern.compile("^@\\[(-1|\\d+(,\\d+)*|\\(\\d+(,\\d+)*\\))\\|((?!\\s).)+]\\s$");
    /**
     * A positive value is passed to each new span as its maximum width; zero or below leaves the
     * span's width unset.
     */
    private int mentionStyle = 0;

    public void setMentionStyle(int mentionStyle) {
        this.mentionStyle = mentionStyle;
    }

    @Override
    public CharSequence process(CharSequence text) {
        SpannableStringBuilder spanText = new SpannableStringBuilder(text);
        int start = 0;
        int end = 0;
        // Each pass finds the next "@[" and the first "] " after it; the loop stops once either is
        // missing.
        do {
            start = TextUtils.indexOf(spanText, "@[", start);
            if (start >= 0) {
                end = TextUtils.indexOf(spanText, "] ", start);
                if (end > start) {
                    String entityStr = TextUtils.substring(spanText, start, end + "] ".length());
                    if (!MENTION_PATTERN.matcher(entityStr).find()) {
                        // Moving one past the rejected "@" keeps the next search from finding the
                        // same spot; continue still goes through the while test, which holds here
                        // because end > start.
                        start = start + 1;
                        continue;
                    }

                    // The first '|' is taken as the separator, so a name may itself contain '|'.
                    int sep = TextUtils.indexOf(spanText, '|', start + "@[".length(), end);
                    String uid = TextUtils.substring(spanText, start + "@[".length(), sep);
                    String name = TextUtils.substring(spanText, sep + 1, end);
                    String newText = "@" + name + " ";
                    EllipsizedTextSpan mentionSpan = new EllipsizedTextSpan(newText);
                    mentionSpan.putExtra("uid", uid);
                    mentionSpan.putExtra("name", name);

                    if (mentionStyle > 0) {
                        mentionSpan.setMaxWidth(mentionStyle);
                    }

                    // Rewriting shrinks the text, e.g. "@[12|Bob] " (10 chars) becomes "@Bob " (5
                    // chars), so the next search from start never sees the old markup.
                    spanText.replace(start, end + "] ".length(), newText);
                    spanText.setSpan(mentionSpan, start, start + newText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } while (start >= 0 && end > start);
        return spanText;
    }

    public CharSequence formatMention(CharSequence title, long uid) {
        return process("@[" + uid + "|" + title + "] ");
    }

    public CharSequence formatMentions(CharSequence title, long[] uids) {
        if (uids != null && uids.length >= 1) {
            StringBuilder uidString = new StringBuilder("(");
            for (long id : uids) {
                uidString.append(id).append(",");
            }
            // Drops the trailing comma, so uids {1, 2} give "@[(1,2)|title] ".
            uidString.deleteCharAt(uidString.length() - 1);
            return process("@[" + uidString.append(")") + "|" + title + "] ");
        }
        // A null or empty array returns the title with no span.
        return title;
    }

    public CharSequence serialize(Editable editText) {
        SpannableStringBuilder spanText = new SpannableStringBuilder(editText);
        EllipsizedTextSpan[] imageSpans = spanText.getSpans(0, spanText.length(), EllipsizedTextSpan.class);
        if (imageSpans != null) {
            for (EllipsizedTextSpan span : imageSpans) {
                if (span != null) {
                    int s = spanText.getSpanStart(span);
                    int e = spanText.getSpanEnd(span);
                    if (s >= 0 && e >= 0 && s <= e) {
                        // Strips the leading "@" and the trailing space from "@name ".
                        String name = span.getText().substring(1, span.getText().length() - 1);
                        spanText.replace(s, e, "@[" + span.getExtra("uid") + "|" + name + "] ");
                    }
                }
            }
        }
        return spanText;
    }
}
