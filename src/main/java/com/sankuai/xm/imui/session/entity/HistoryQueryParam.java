package com.sankuai.xm.imui.session.entity;

/**
 * The next page of a session's history: up to limit messages older than sts (0: the newest),
 * or than the server message msgId.
 */
public class HistoryQueryParam {
    public static final int LOCAL = 1;
    public static final int REMOTE = 2;
    public long sts;
    public long msgId;
    public int limit = 20;
}
