package com.sankuai.xm.im.message;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.http.UrlPaths;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.im.utils.MessageUtils;
import com.sankuai.xm.network.httpurlconnection.HttpResponseListener;
import com.sankuai.xm.network.httpurlconnection.JsonRequest;
import com.sankuai.xm.network.httpurlconnection.RequestDispatcher;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Pulls messages of a session next to a message from the IM HTTP API (the ones the seq-id check
 * found missing): cmd 0 those before the anchor, cmd 1 those after it.
 */
public class PullController {
    /**
     * @param notify whether the pulled messages are handed on like received ones (else only
     *               returned to the callback, which may be null)
     */
    public void pullMessages(SessionId sessionId, long anchorMsgId, int count, short cmd,
                             final Callback<List<IMMessage>> callback, final boolean notify) {
        JsonRequest request = new JsonRequest(UrlPaths.getPath(sessionId.getCategory() == 3 ? 69 : 68));
        request.addParam("u", String.valueOf(IMClient.getInstance().getUid()));
        request.addParam("chatId", String.valueOf(sessionId.getChatId()));
        request.addParam("peerUid", String.valueOf(sessionId.getPeerUid()));
        request.addParam("category", String.valueOf(sessionId.getCategory()));
        request.addParam("channel", String.valueOf(sessionId.getChannel()));
        request.addParam("mid", String.valueOf(anchorMsgId));
        request.addParam("count", String.valueOf(count));
        request.addParam("cmd", String.valueOf(cmd));
        request.setRequest(new HttpResponseListener() {
            @Override
            public void onSuccess(JSONObject response) throws Exception {
                JSONArray msgs = response.getJSONObject("data").optJSONArray("msgs");
                List<IMMessage> messages = new ArrayList<>();
                for (int i = 0; msgs != null && i < msgs.length(); i++) {
                    JSONObject json = msgs.getJSONObject(i);
                    messages.add(MessageUtils.fromJson(json.toString(), json.optInt("msgType")));
                }
                if (notify && !messages.isEmpty()) {
                    IMClient.getInstance().getMessageProcessor().onReceive(messages, true);
                }
                if (callback != null) {
                    callback.onSuccess(messages);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                IMLog.logError("PullController::pullMessages failed, code=%d %s", code, message);
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }
        });
        RequestDispatcher.initShark().dispatch(request, 0);
    }
}
