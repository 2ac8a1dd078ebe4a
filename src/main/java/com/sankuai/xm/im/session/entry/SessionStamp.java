package com.sankuai.xm.im.session.entry;

/**
 * When a session was last synchronised with the server (table session_stamp).
 */
public class SessionStamp {
    public static final String TABLE_NAME = "session_stamp";
    protected String key = "";
    protected long stamp;
}
