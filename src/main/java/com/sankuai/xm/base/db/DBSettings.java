package com.sankuai.xm.base.db;

/**
 * Database settings a session may carry.
 */
public class DBSettings {
}
