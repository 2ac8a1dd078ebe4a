/*
 * Holds one emoji processor per process, built on the first request from the emotion xml resource.
 */
package com.sankuai.xm.imui.common.processors;

import android.content.Context;

import com.sankuai.xm.imui.R;

/**
 * The shared emoji processor of the kit's emoji list (xml/xm_sdk_emotions).
 */
public class ProcessorFactory {
    private static final ProcessorFactory INSTANCE = new ProcessorFactory();
    private ContentProcessor emotionProcessor;

    public static ProcessorFactory getInstance() {
        return INSTANCE;
    }

    public synchronized ContentProcessor getEmotionProcessor(Context context) {
        // Created only once under the lock; only the first caller's context reaches the
        // constructor, and later contexts are ignored.
        if (emotionProcessor == null) {
            emotionProcessor = new EmojiProcessor(context, R.xml.xm_sdk_emotions);
        }
        return emotionProcessor;
    }
}
