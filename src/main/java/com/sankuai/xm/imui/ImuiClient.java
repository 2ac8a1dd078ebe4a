/*
 * Gives the chat screens message and session operations on top of the IM client and the UI kit.
 * Sends go through IMClient with a MessageCallbackDispatcher. Deletes run on the DBProxy executor
 * and then tell the session's listeners from ListenerRegistry. A recall sends a cancel message
 * and, only once that send succeeds, deletes the original through the same delete path. The
 * session list calls wrap each Session as a SessionEntry, or unwrap entries back to SessionIds.
 */
package com.sankuai.xm.imui;

import android.content.Context;

import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.IMCallback;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.cache.DBProxy;
import com.sankuai.xm.im.config.ConfigKey;
import com.sankuai.xm.im.config.ConfigValue;
import com.sankuai.xm.im.message.bean.CancelMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.Message;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.imui.listener.ListenerRegistry;
import com.sankuai.xm.imui.session.SessionProvider;
import com.sankuai.xm.imui.session.entity.SessionEntry;
import com.sankuai.xm.imui.session.entity.SessionParams;
import com.sankuai.xm.imui.session.listener.SessionMessageListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What the chat screens do with messages and sessions, on top of the IM client: send (to the
 * current session when the message has no receiver), delete, recall, and the session list.
 * Send results go to the session's listeners in ListenerRegistry.
 */
public class ImuiClient {
    public static final int ERR_CANCEL_NOT_ALLOWED = 10012;
    private static final ImuiClient INSTANCE = new ImuiClient();

    public static ImuiClient getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return IMUIKit.getInstance().isInitialized();
    }

    public long getUid() {
        return IMClient.getInstance().getUid();
    }

    public String getPassport() {
        return IMUIKit.getInstance().getPassport();
    }

    /**
     * Whether the host turned server read receipts on (ConfigKey.SERVER_RECEIPT = 1).
     */
    public static boolean isServerReceiptEnabled() {
        ConfigValue value = IMClient.getInstance().getConfig(ConfigKey.SERVER_RECEIPT);
        // A missing config value counts as off, and so does any value other than 1.
        return value != null && value.getInt() == 1;
    }

    public int sendMessage(IMMessage message, boolean resend) {
        // A message with neither a chat id nor a receiver uid is sent to the session the chat
        // screen shows. If no session is current, it goes out unchanged.
        if (message.getChatId() == 0 && message.getToUid() == 0 && SessionCenter.getInstance().getCurrentSession() != null) {
            message.setSessionId(SessionCenter.getInstance().getCurrentSession());
        }
        return IMClient.getInstance().sendMessage(message, resend, new MessageCallbackDispatcher());
    }

    /**
     * Deletes the stored message; the session's listeners are told.
     */
    public void deleteMessage(final IMMessage message) {
        DBProxy.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The row is found by category and message uuid. The listeners are then looked up
                // by the session key built from the message itself, so screens of other sessions
                // hear nothing.
                DBProxy.getInstance().getMessageDao().deleteMessage(message.getCategory(), message.getMsgUuid());
                for (SessionMessageListener listener : ListenerRegistry.getInstance().getSessionListeners(SessionId.obtain(message).getKey())) {
                    listener.onDeleted(message);
                }
            }
        }, null);
    }

    /**
     * Recalls a sent message of the user (or, with an admin uid set, any): the session gets a
     * recall notice naming the message, and the message is deleted here. 0, or why not.
     */
    public int cancelMessage(final IMMessage message) {
        // Refused when the message is null, or when it has direction 1 and a status other than
        // send-success, or when someone else sent it and it has no admin uid.
        if (message == null || message.getMsgStatus() != Message.STATUS_SEND_SUCCESS && message.getDirection() == 1
                || message.getFromUid() != getUid() && message.getAdminUid() == 0) {
            return ERR_CANCEL_NOT_ALLOWED;
        }
        CancelMessage cancel = new CancelMessage();
        cancel.setSessionId(SessionId.obtain(message));
        cancel.setType("cancel");
        cancel.setText("");
        // The action time is the client's current time.
        cancel.setActionSts(IMClient.getInstance().getCurrentTime());
        try {
            // The extension names the recalled message by uuid and carries its admin uid.
            cancel.setExtension(new JSONObject().put("msgUuid", message.getMsgUuid()).put("adminUid", message.getAdminUid()).toString());
        } catch (JSONException ignored) {
        }
        return IMClient.getInstance().sendMessage(cancel, false, new MessageCallbackDispatcher() {
            @Override
            public void onSuccess(IMMessage sent) {
                // The dispatcher's normal result handling runs first, and only then is the
                // recalled message removed locally, so a failed cancel send keeps it.
                super.onSuccess(sent);
                deleteMessage(message);
            }
        });
    }

    public int openSession(Context context, SessionId sessionId, SessionProvider provider, SessionParams params) {
        return IMUIKit.getInstance().openSession(context, sessionId, provider, params);
    }

    public void querySessionList(final IMClient.ResultCallback<List<SessionEntry>> callback) {
        IMClient.getInstance().getAllSessions(new IMClient.ResultCallback<List<Session>>() {
            @Override
            public void onResult(List<Session> sessions) {
                List<SessionEntry> entries = new ArrayList<>();
                for (Session session : sessions) {
                    entries.add(new SessionEntry(session));
                }
                // The entries keep the order of the sessions from the client.
                callback.onResult(entries);
            }
        });
    }

    public void deleteSession(SessionEntry session, final Callback<Void> callback) {
        // The IM-level callback is adapted to the kit's Callback, passing success data and failure
        // code and message through as they are.
        IMClient.getInstance().deleteLocalSession(session.getSessionId(), false, new IMCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(code, message);
            }
        });
    }

    public void markSessionsRead(List<SessionEntry> sessions) {
        List<SessionId> ids = new ArrayList<>();
        for (SessionEntry session : sessions) {
            ids.add(session.getSessionId());
        }
        // No callback is passed, so the caller learns nothing of the result.
        IMClient.getInstance().readSessions(ids, null);
    }
}
