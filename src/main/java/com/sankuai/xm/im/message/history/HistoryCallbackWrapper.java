/*
 * Wraps a history-message callback and forwards each failure or success to it, doing nothing when
 * the wrapped callback is null. It also holds request settings that are fixed at construction: a
 * request type code, an end time and a cursor key. Callers can read the type code through its
 * getter.
 */
package com.sankuai.xm.im.message.history;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;

import java.util.List;

/**
 * 拉取历史消息回调包装类
 */

public class HistoryCallbackWrapper implements HistoryController.HistoryMessageCallback {

    /**
     * 回调
     */
    private HistoryController.HistoryMessageCallback callback;

    /**
     * 拉取请求类型
     */
    private int requestType;

    /**
     * 拉取端点
     */
    private long endTime = Long.MAX_VALUE;

    /**
     * 默认游标key
     */
    private String cursorKey = "id";

    public HistoryCallbackWrapper(HistoryController.HistoryMessageCallback callback, boolean isGroup, boolean isAsc, long endTime, String cursorKey) {
        this.callback = callback;
        // Ascending requests get 4 for a group and 2 otherwise. Descending requests are then
        // overwritten to 3 whatever isGroup is, so for example isGroup=true with isAsc=false
        // yields 3.
        this.requestType = isGroup ? 4 : 2;
        if (!isAsc) {
            this.requestType = 3;
        }
        this.endTime = endTime;
        this.cursorKey = cursorKey;
    }

    public int getRequestType() {
        return this.requestType;
    }

    @Override
    public void onFailure(int code, String reason) {
        // With a null wrapped callback, results and failures are silently dropped.
        if (callback != null) {
            callback.onFailure(code, reason);
        }
    }

    @Override
    public void onSuccess(SessionId sessionId, List<IMMessage> messages, boolean hasMore) {
        if (callback != null) {
            callback.onSuccess(sessionId, messages, hasMore);
        }
    }
}
