/*
 * Turns emoji key strings inside text into image spans. The constructor flattens the configured
 * emoji groups into a key-to-drawable map and compiles one regex that alternates every quoted key.
 * process marks each match with a SmileyImageSpan, leaving the characters underneath, and
 * adjustToEmojiBoundary uses the same matching to keep a cursor out of a key. With no keys the
 * pattern is null, and both methods return their input unchanged.
 */
package com.sankuai.xm.imui.common.processors;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.imui.common.entity.ImageInfo;
import com.sankuai.xm.imui.common.util.ResourceUtils;
import com.sankuai.xm.imui.common.view.SmileyImageSpan;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiProcessor implements ContentProcessor {

    private final Context context;
    private final List<ImageInfo> emojiEntities;
    private final Pattern emojiPattern;
    private final Map<String, Integer> emojiMap;

    public EmojiProcessor(Context context, int emojiConfigRes) {
        this(context, ResourceUtils.parseEmotionList(context, ResourceUtils.getXmlOrDefault(context, emojiConfigRes, 0)));
    }

    public EmojiProcessor(Context context, List<ImageInfo> emojiEntities) {
        // Keeps the application context, which is used only to load drawables.
        this.context = context.getApplicationContext();
        this.emojiEntities = emojiEntities;
        this.emojiMap = buildEmojiMap(emojiEntities);
        this.emojiPattern = compileEmojiPattern(emojiMap.keySet());
    }

    @Override
    public List<ImageInfo> getEmojiEntities() {
        return emojiEntities;
    }

    // Moves a position that falls inside an emoji key back to the key's start.
    @Override
    public int adjustToEmojiBoundary(CharSequence text, int position) {
        Pattern emojiPattern = this.emojiPattern;
        if (emojiPattern != null) {
            if (emojiMap.size() <= 0) {
                return position;
            }
            SpannableStringBuilder spanText = new SpannableStringBuilder(text);
            Matcher emojiMatcher = emojiPattern.matcher(text);
            // Matches are visited left to right. The first match that contains the position
            // returns its start, and the first match starting past it ends the search. For
            // example, with key "[x]" at 2..5 in "ab[x]c", position 4 becomes 2, while position 5
            // stays as it is because the end is exclusive.
            while (emojiMatcher.find()) {
                Integer resId = emojiMap.get(emojiMatcher.group());
                if (resId != null) {
                    Drawable drawable = context.getResources().getDrawable(resId);
                    SmileyImageSpan imageSpan = new SmileyImageSpan(drawable, 2);
                    spanText.setSpan(imageSpan, emojiMatcher.start(), emojiMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (emojiMatcher.start() <= position && emojiMatcher.end() > position) {
                        return emojiMatcher.start();
                    }
                    if (emojiMatcher.start() > position) {
                        return position;
                    }
                }
            }
        }
        return position;
    }

    private Pattern compileEmojiPattern(Set<String> keyEntities) {
        if (CollectionUtils2.isEmpty(keyEntities)) {
            return null;
        }
        StringBuilder builder = new StringBuilder((keyEntities.size() + 1) * 6)
                .append('(');
        for (String key : keyEntities) {
            if (key == null) { continue; }
            // Pattern.quote makes regex metacharacters in a key match literally. Alternatives are
            // tried in map order, so where one key is a prefix of another at the same place, the
            // earlier key wins.
            builder.append(Pattern.quote(key))
                    .append('|');
        }
        // Swaps the trailing separator for the closing parenthesis; the else branch covers a key
        // set whose keys were all null.
        if (builder.indexOf("|") != -1) {
            builder.replace(builder.length() - 1, builder.length(), ")");
        } else {
            builder.append(')');
        }
        return Pattern.compile(builder.toString());
    }

    private Map<String, Integer> buildEmojiMap(List<ImageInfo> emojis) {
        if (CollectionUtils2.isEmpty(emojis)) {
            return Collections.emptyMap();
        } else {
            // LinkedHashMap keeps the list's order for the pattern; a repeated text keeps its
            // first place but takes the last icon.
            Map<String, Integer> keyResMap = new LinkedHashMap<>();
            for (ImageInfo entity : emojis) {
                // Only groups whose count is exactly 1 contribute keys, and null groups are
                // skipped.
                if (entity == null || entity.count != 1) { continue; }
                for (ImageInfo.ImageItem item : entity.items) {
                    keyResMap.put(item.text, item.icon);
                }
            }
            return keyResMap;
        }
    }

    @Override
    public CharSequence process(CharSequence text) {
        Pattern emojiPattern = this.emojiPattern;
        if (emojiPattern != null) {
            SpannableStringBuilder spanText = new SpannableStringBuilder(text);
            Matcher emojiMatcher = emojiPattern.matcher(text);
            while (emojiMatcher.find()) {
                Integer resId = emojiMap.get(emojiMatcher.group());
                if (resId != null) {
                    Drawable drawable = context.getResources().getDrawable(resId);
                    SmileyImageSpan imageSpan = new SmileyImageSpan(drawable, 2);
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the span.
                    spanText.setSpan(imageSpan, emojiMatcher.start(), emojiMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            return spanText;
        }
        // Without a pattern, the same text object is returned rather than a copy.
        return text;
    }
}
