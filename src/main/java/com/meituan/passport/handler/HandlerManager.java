package com.meituan.passport.handler;

/**
 * Where the request code gets its handler chains from.
 */
public class HandlerManager {
    public static final ChainFactory chainFactory = new ChainFactory();

    public static class ChainFactory {
        public BaseHandler.Builder newChain() {
            return BaseHandler.Builder.create();
        }
    }
}
