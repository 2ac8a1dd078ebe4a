package com.sankuai.xm.base.db.state;

/**
 * Whether the user's message database can be read.
 */
public enum DbState {
    OPENED,
    CLOSED
}
