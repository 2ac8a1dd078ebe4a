/*
 * Chains text processors: addProcessor skips null and returns this for chaining, and parse feeds
 * each processor's output to the next, so the order of adding decides which markup is turned
 * first.
 */
package com.sankuai.xm.imui.common.processors;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a text through its processors in the order they were added.
 */
public class MarkupParser {
    private final List<TextProcessor> processors = new ArrayList<>();

    public MarkupParser addProcessor(TextProcessor processor) {
        if (processor != null) {
            processors.add(processor);
        }
        return this;
    }

    public CharSequence parse(CharSequence text) {
        CharSequence result = text == null ? "" : text;
        for (TextProcessor processor : processors) {
            result = processor.process(result);
        }
        return result;
    }
}
