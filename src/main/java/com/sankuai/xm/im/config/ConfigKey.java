package com.sankuai.xm.im.config;

/**
 * Keys of the IM configuration.
 */
public enum ConfigKey {
    /**
     * Sessions the seq-id check keeps (an int).
     */
    SEQ_ID_CACHE_SIZE,
    /**
     * Whether the chat screens show server read receipts (1: yes).
     */
    SERVER_RECEIPT
}
