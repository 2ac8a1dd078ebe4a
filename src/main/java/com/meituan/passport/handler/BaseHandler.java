/*
 * Links chain handlers through a builder: add() collects them in call order, and build() sets each
 * one's next link to the handler added after it, so an error passed to the first link can walk the
 * whole chain.
 */
package com.meituan.passport.handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds handler chains: build() links the added handlers in order and returns the first.
 */
public class BaseHandler {

    public static class Builder {
        private final List<ChainHandler> handlers = new ArrayList<>();

        public static Builder create() {
            return new Builder();
        }

        public Builder add(ChainHandler handler) {
            handlers.add(handler);
            return this;
        }

        @SuppressWarnings("unchecked")
        public ChainHandler build() {
            // The loop stops before the last handler, whose next link is left as it was; with A,
            // B, C added it sets A to B and B to C.
            for (int i = 0; i + 1 < handlers.size(); i++) {
                handlers.get(i).setNext(handlers.get(i + 1));
            }
            // An empty builder yields null, so callers must check before using the chain.
            return handlers.isEmpty() ? null : handlers.get(0);
        }
    }
}
