package com.sankuai.xm.im.message.history;

import com.sankuai.xm.im.session.SessionId;

import java.util.HashMap;
import java.util.Map;

/**
 * What a history request asks for: the session, the anchor message id, how many messages
 * (lastMessage), the jump time of group chats, and extras such as the time range "st-et"
 * (long[]{start, end}).
 */
public class RequestParams {
    public SessionId target;
    public long messageId;
    public int lastMessage;
    public long jumpTs;
    public Map<String, Object> extras = new HashMap<>();
}
