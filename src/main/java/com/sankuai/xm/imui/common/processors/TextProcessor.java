package com.sankuai.xm.imui.common.processors;

/**
 * Turns markup in a text (emoji keys, mentions) into what the screen shows.
 */
public interface TextProcessor {
    CharSequence process(CharSequence text);
}
