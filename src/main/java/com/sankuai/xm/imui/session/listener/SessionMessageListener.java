package com.sankuai.xm.imui.session.listener;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.MediaMessage;

/**
 * Send results of a session's messages (registered under the session key, or IMUI_GLOBAL_KEY
 * for all sessions); onDeleted when the kit deleted one of its messages.
 */
public interface SessionMessageListener {
    void onSuccess(IMMessage message);

    void onFailure(IMMessage message, int code);

    void onStatusChanged(IMMessage message, int status);

    void onProgress(MediaMessage message, double progress, double total);

    void onDeleted(IMMessage message);
}
