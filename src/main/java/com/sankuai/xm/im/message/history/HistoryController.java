/*
 * getHistoryMessages looks up the anchor message's server time in the local store, turns it into a
 * time range and sends one HTTP request through RequestDispatcher. The response listener parses
 * each page, stores every message through the message processor and adds the stored result to one
 * list that lives across pages. When paging toward older messages and the server reports more, the
 * same request object is moved past the oldest message received and dispatched again. Only the
 * final page, a failure or a body that cannot be built reaches the caller, and always through the
 * wrapper.
 */
package com.sankuai.xm.im.message.history;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.cache.DBProxy;
import com.sankuai.xm.im.cache.bean.DBMessage;
import com.sankuai.xm.im.http.UrlPaths;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.im.utils.MessageUtils;
import com.sankuai.xm.network.httpurlconnection.HttpResponseListener;
import com.sankuai.xm.network.httpurlconnection.RequestDispatcher;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * History of a session from the IM HTTP API, by time range around a message: the messages answered
 * are stored like received ones and handed back, page after page until enough came or the server
 * has no more.
 */
public class HistoryController {
    public interface HistoryMessageCallback {
        void onSuccess(SessionId sessionId, List<IMMessage> messages, boolean hasMore);

        void onFailure(int code, String reason);
    }

    /**
     * Up to limit messages before msgId (older, newest first) or, with older false, after it
     * (oldest first). An msgId not stored here counts from now.
     */
    public void getHistoryMessages(final SessionId sessionId, long msgId, final int limit, final boolean older,
                                   HistoryMessageCallback callback) {
        // A msgId of 0 or below skips the lookup; a found row supplies the anchor's server time.
        DBMessage anchor = msgId > 0 ? DBProxy.getInstance().getMessageDao().getMessageById(sessionId.getCategory(), msgId, true) : null;
        // Without a stored anchor, older paging uses Long.MAX_VALUE and newer paging uses 0, so
        // either range below spans almost all time.
        long anchorSts = anchor != null ? anchor.getSts() : (older ? Long.MAX_VALUE : 0L);
        final HistoryCallbackWrapper wrapper = new HistoryCallbackWrapper(callback, sessionId.getCategory() == 2, !older,
                older ? anchorSts : Long.MAX_VALUE, "sts");
        final List<IMMessage> received = new ArrayList<>();
        // A one-element array, because the listener is created before the request exists and still
        // has to reach the request to dispatch it again.
        final HistoryRequest[] request = new HistoryRequest[1];
        request[0] = new HistoryTimeRangeRequest(UrlPaths.getPath(pathOf(sessionId.getCategory())), new HttpResponseListener() {
            @Override
            public void onSuccess(JSONObject response) throws Exception {
                if (response.optInt("rescode", -1) != 0) {
                    wrapper.onFailure(response.optInt("rescode", -1), response.optString("message"));
                    return;
                }
                JSONObject data = response.getJSONObject("data");
                JSONArray msgs = data.optJSONArray("msgs");
                IMMessage oldest = null;
                // The limit is checked against the list shared across pages, so a later page only
                // tops up what earlier pages left; e.g. with limit 20 and 15 taken from page one,
                // at most 5 are taken from page two.
                for (int i = 0; msgs != null && i < msgs.length() && received.size() < limit; i++) {
                    JSONObject json = msgs.getJSONObject(i);
                    IMMessage message = MessageUtils.fromJson(json.toString(), json.optInt("msgType"));
                    received.add(IMClient.getInstance().getMessageProcessor().storeHistory(message));
                    // The oldest message by server time marks where the next older page starts.
                    if (oldest == null || message.getSts() < oldest.getSts()) {
                        oldest = message;
                    }
                }
                boolean more = data.optBoolean("next", false);
                // Only older paging continues, and only while short of limit and while
                // fillContinueRequest accepts the oldest message; intermediate pages never reach
                // the wrapper.
                if (more && older && received.size() < limit && request[0].fillContinueRequest(oldest)) {
                    RequestDispatcher.initShark().dispatch(request[0], 0);
                    return;
                }
                wrapper.onSuccess(sessionId, received, more);
            }

            @Override
            public void onFailure(int code, String message) {
                IMLog.logError("HistoryController::getHistoryMessages failed, code=%d %s", code, message);
                wrapper.onFailure(code, message);
            }
        });
        RequestParams params = new RequestParams();
        params.target = sessionId;
        params.messageId = msgId;
        params.lastMessage = limit;
        // Example with anchor sts 1000: older asks for 0..1000, newer asks for
        // 1001..Long.MAX_VALUE.
        params.extras.put("st-et", older ? new long[]{0L, anchorSts} : new long[]{anchorSts + 1, Long.MAX_VALUE});
        // A body that fails to build ends in onFailure(-1, ...) before any header is set or
        // anything is sent.
        try {
            request[0].fillRequestParams(params);
        } catch (Exception e) {
            wrapper.onFailure(-1, e.toString());
            return;
        }
        request[0].addHeader("rt", String.valueOf(wrapper.getRequestType()));
        RequestDispatcher.initShark().dispatch(request[0], 0);
    }

    /**
     * Chooses the path id passed to UrlPaths.getPath by category; 3 (pub) and 4 or 5 (kf, as
     * MessageUtils.newDBMessage groups them) have their own, and every other category gets 19.
     */
    private static int pathOf(int category) {
        switch (category) {
            case 3:
                return 52;
            case 4:
            case 5:
                return 60;
            default:
                return 19;
        }
    }
}
