/*
 * Fans out send-message callbacks from the IM client to the UI listeners registered for the
 * message's session. Each callback gets the session key from the message and looks up that
 * session's listeners in the shared ListenerRegistry singleton. It then forwards the same
 * arguments to each listener in list order. Media failures are not forwarded.
 */
package com.sankuai.xm.imui;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.MediaMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.listener.ListenerRegistry;
import com.sankuai.xm.imui.session.listener.SessionMessageListener;

import java.util.List;

public class MessageCallbackDispatcher implements IMClient.SendMediaMessageCallback {
    @Override
    public void onSuccess(IMMessage message) {
        List<SessionMessageListener> sessionListeners = getSessionListeners(message);
        for (SessionMessageListener sessionListener : sessionListeners) {
            sessionListener.onSuccess(message);
        }
    }

    @Override
    public void onFailure(IMMessage message, int code) {
        List<SessionMessageListener> sessionListeners = getSessionListeners(message);
        for (SessionMessageListener sessionListener : sessionListeners) {
            sessionListener.onFailure(message, code);
        }
    }

    @Override
    public void onStatusChanged(IMMessage message, int code) {
        List<SessionMessageListener> sessionListeners = getSessionListeners(message);
        for (SessionMessageListener sessionListener : sessionListeners) {
            sessionListener.onStatusChanged(message, code);
        }
    }

    @Override
    public void onProgress(MediaMessage message, double progress, double total) {
        List<SessionMessageListener> sessionListeners = getSessionListeners(message);
        for (SessionMessageListener sessionListener : sessionListeners) {
            sessionListener.onProgress(message, progress, total);
        }
    }

    /**
     * Media failure reports stop here; this dispatcher passes failures to session listeners only
     * through onFailure.
     */
    @Override
    public void onMediaFailure(MediaMessage message, int errorCode) {

    }

    /**
     * The key comes from SessionId.obtain, so messages that yield the same key share one listener
     * list, which the callbacks iterate directly.
     */
    private List<SessionMessageListener> getSessionListeners(IMMessage message) {
        String uiSessionId = SessionId.obtain(message).getKey();
        ListenerRegistry sessionListener = ListenerRegistry.getInstance();
        return sessionListener.getSessionListeners(uiSessionId);
    }
}
