package com.sankuai.xm.imui.listener;

/**
 * Host callbacks for message operations (copy, link handed to the app, favorites).
 */
public interface MessageListener {
    void onMessageCopied(String sessionId, String target);

    void onLinkApplied(String sessionId, int type, String target);

    void onFavoriteResult(String sessionId, int errorCode);
}
