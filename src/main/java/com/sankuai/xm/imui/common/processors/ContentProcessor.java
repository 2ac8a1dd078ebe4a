package com.sankuai.xm.imui.common.processors;

import com.sankuai.xm.imui.common.entity.ImageInfo;

import java.util.List;

/**
 * A text processor for emoji: the emoji it knows and where a key starts.
 */
public interface ContentProcessor extends TextProcessor {
    List<ImageInfo> getEmojiEntities();

    int adjustToEmojiBoundary(CharSequence text, int position);
}
