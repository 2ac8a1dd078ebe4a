package com.sankuai.xm.imui.session.presenter;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sankuai.xm.base.db.state.DbState;
import com.sankuai.xm.base.voicemail.VoicePlayListener;
import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.connection.ConnectionStatus;
import com.sankuai.xm.im.message.bean.AudioMessage;
import com.sankuai.xm.im.message.bean.EventMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.MediaMessage;
import com.sankuai.xm.im.message.history.HistoryController;
import com.sankuai.xm.im.message.voice.VoiceMessageManager;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.common.util.MessageUtils;
import com.sankuai.xm.imui.listener.ListenerRegistry;
import com.sankuai.xm.imui.session.SessionContract;
import com.sankuai.xm.imui.session.entity.HistoryQueryParam;
import com.sankuai.xm.imui.session.entity.SessionMessageItem;
import com.sankuai.xm.imui.session.entity.SessionParams;
import com.sankuai.xm.imui.session.listener.SessionEntryListener;
import com.sankuai.xm.imui.session.listener.SessionMessageListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chat screen's logic: the session's messages in time order (history pages from the local
 * store, then the server), messages received and sent while the screen is open, and reading
 * the session. The list is changed on the main thread only.
 */
public class SessionPresenter implements SessionContract.SessionPresenter, SessionEntryListener, SessionMessageListener {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<SessionMessageItem> messages = new ArrayList<>();
    private final SessionId sessionId;
    private final SessionParams params;
    private SessionContract.SessionView view;
    private VoiceMessageManager voiceManager;

    public SessionPresenter(SessionContract.SessionView view, SessionId sessionId, SessionParams params) {
        this.view = view;
        this.sessionId = sessionId;
        this.params = params;
    }

    /**
     * Follows the session and loads its newest messages: now when the user is logged in (the
     * message store is open), else once the login opens it.
     */
    public void start() {
        ListenerRegistry.getInstance().registerMessageListener(sessionId.getKey(), this);
        ListenerRegistry.getInstance().addSessionListener(sessionId.getKey(), this);
        IMClient.getInstance().addConnectListener(connectListener);
        if (IMClient.getInstance().isLoggedIn()) {
            queryHistory(true);
            readSession();
        }
    }

    private final IMClient.ConnectListener connectListener = new IMClient.ConnectListener() {
        @Override
        public void onConnected(long uid, String token, String sessionId, String ticket) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.onDBStateChange(DbState.OPENED);
                    }
                }
            });
            readSession();
        }

        @Override
        public void onStatusChanged(ConnectionStatus status) {
        }

        @Override
        public void onAuthError(int code) {
        }

        @Override
        public void onLogoff(boolean byLogout) {
        }

        @Override
        public void onKickedOut(long uid, int reason) {
        }
    };

    @Override
    public void release() {
        IMClient.getInstance().removeConnectListener(connectListener);
        ListenerRegistry.getInstance().removeSessionEntryListener(sessionId.getKey());
        ListenerRegistry.getInstance().removeSessionListener(sessionId.getKey(), this);
        if (voiceManager != null) {
            voiceManager.release();
        }
        view = null;
    }

    @Override
    public SessionContract.SessionView getView() {
        return view;
    }

    @Override
    public List<SessionMessageItem> getMessages() {
        return messages;
    }

    @Override
    public void refreshView() {
        if (view != null) {
            view.onUpdateMsgStatus(null, 0);
        }
    }

    /**
     * The next older page from the local store (the newest page when init).
     */
    public void queryHistory(final boolean init) {
        final HistoryQueryParam param = view != null ? view.getHistoryQueryParam() : new HistoryQueryParam();
        param.sts = init || messages.isEmpty() ? 0 : messages.get(0).getSts();
        IMClient.getInstance().getLocalMessages(sessionId, param.sts, param.limit, new IMClient.ResultCallback<List<IMMessage>>() {
            @Override
            public void onResult(final List<IMMessage> result) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        onQueried(HistoryQueryParam.LOCAL, param, result, init);
                    }
                });
            }
        });
    }

    private void onQueried(int queryType, HistoryQueryParam param, List<IMMessage> result, boolean init) {
        List<SessionMessageItem> added = new ArrayList<>();
        for (IMMessage message : result) {
            if (indexOfMsg(message.getMsgUuid()) < 0) {
                added.add(toEntity(message));
            }
        }
        messages.addAll(added);
        Collections.sort(messages);
        if (view != null) {
            view.onQueryMsgResult(0, "", added, queryType, init);
        }
        onHistoryQueried(queryType, param, result.size());
    }

    /**
     * A local page came back short: the rest comes from the server, when the params allow it.
     */
    @Override
    public void onHistoryQueried(int queryType, final HistoryQueryParam param, int count) {
        if (queryType != HistoryQueryParam.LOCAL || count >= param.limit || params == null || !params.isAutoQueryRemoteHistoryMsg()) {
            return;
        }
        param.msgId = messages.isEmpty() ? 0 : messages.get(0).getMessage().getMsgId();
        IMClient.getInstance().getHistoryMessages(sessionId, param.msgId, param.limit, true, new HistoryController.HistoryMessageCallback() {
            @Override
            public void onSuccess(SessionId id, final List<IMMessage> result, boolean hasMore) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        onQueried(HistoryQueryParam.REMOTE, param, result, false);
                    }
                });
            }

            @Override
            public void onFailure(int code, String reason) {
            }
        });
    }

    @Override
    public int indexOfMsg(String uuid) {
        for (int i = 0; i < messages.size(); i++) {
            if (TextUtils.equals(messages.get(i).getUuid(), uuid)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void jumpToMessage(IMMessage message, Callback<Integer> callback) {
        if (indexOfMsg(message.getMsgUuid()) < 0) {
            callback.onFailure(-1, "message not loaded");
        } else if (view != null) {
            view.onJumpToMessage(message, callback);
        }
    }

    @Override
    public SessionMessageItem toEntity(IMMessage message) {
        return MessageUtils.toChatEntity(message);
    }

    private boolean isOfSession(IMMessage message) {
        return sessionId.equals(SessionId.obtainFromMessage(message)) || sessionId.equals(SessionId.obtain(message));
    }

    private void readSession() {
        List<SessionId> ids = new ArrayList<>();
        ids.add(sessionId);
        IMClient.getInstance().readSessions(ids, null);
    }

    /**
     * Plays a voice message's local file.
     */
    public void playVoice(AudioMessage message) {
        if (voiceManager == null) {
            voiceManager = new VoiceMessageManager();
        }
        voiceManager.playVoiceMail(message.getMsgUuid(), message.getPath(), new VoicePlayListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
            }

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
            }

            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                return true;
            }
        });
    }

    // ---- messages received (IO thread) ----

    @Override
    public void onReceiveMessages(List<IMMessage> received) {
        final List<SessionMessageItem> items = new ArrayList<>();
        final List<String> cancelled = new ArrayList<>();
        for (IMMessage message : received) {
            if (!isOfSession(message)) {
                continue;
            }
            if (isCancel(message)) {
                cancelled.add(cancelledUuid(message));
                continue;
            }
            SessionMessageItem item = toEntity(message);
            if (view == null || view.onPrepareMsg(item)) {
                items.add(item);
            }
        }
        if (items.isEmpty() && cancelled.isEmpty()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                List<SessionMessageItem> removed = new ArrayList<>();
                for (String uuid : cancelled) {
                    int index = indexOfMsg(uuid);
                    if (index >= 0) {
                        removed.add(messages.remove(index));
                    }
                }
                for (SessionMessageItem item : items) {
                    if (indexOfMsg(item.getUuid()) < 0) {
                        messages.add(item);
                    }
                }
                Collections.sort(messages);
                if (view != null) {
                    if (!removed.isEmpty()) {
                        view.onDeleteMsg(removed);
                    }
                    if (!items.isEmpty()) {
                        view.onReceiveMsg(items);
                    }
                }
            }
        });
        readSession();
    }

    private static String cancelledUuid(IMMessage message) {
        try {
            return new JSONObject(message.getExtension()).optString("msgUuid");
        } catch (Exception e) {
            return "";
        }
    }

    // ---- messages sent (any thread) ----

    private static boolean isCancel(IMMessage message) {
        return message instanceof EventMessage && "cancel".equals(((EventMessage) message).getType());
    }

    @Override
    public void onStatusChanged(final IMMessage message, int status) {
        if (isCancel(message)) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                int index = indexOfMsg(message.getMsgUuid());
                if (index < 0) {
                    SessionMessageItem item = toEntity(message);
                    messages.add(item);
                    Collections.sort(messages);
                    if (view != null) {
                        view.onSendMsg(0, item);
                    }
                } else {
                    messages.get(index).setMessage(message);
                    if (view != null) {
                        view.onUpdateMsgStatus(messages.get(index), 1);
                    }
                }
            }
        });
    }

    @Override
    public void onSuccess(IMMessage message) {
        onStatusChanged(message, message.getMsgStatus());
    }

    @Override
    public void onFailure(final IMMessage message, final int code) {
        if (isCancel(message)) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                int index = indexOfMsg(message.getMsgUuid());
                SessionMessageItem item = index >= 0 ? messages.get(index) : toEntity(message);
                if (index < 0) {
                    messages.add(item);
                    Collections.sort(messages);
                }
                item.setMessage(message);
                if (view != null) {
                    view.onSendMsg(code, item);
                }
            }
        });
    }

    @Override
    public void onProgress(final MediaMessage message, final double progress, final double total) {
        post(new Runnable() {
            @Override
            public void run() {
                if (view != null && total > 0) {
                    view.onUpdateMsgFileStatus(message.getMsgUuid(), message.getTransferPath(), message.getFileStatus(), (int) (progress * 100 / total));
                }
            }
        });
    }

    @Override
    public void onDeleted(final IMMessage message) {
        post(new Runnable() {
            @Override
            public void run() {
                int index = indexOfMsg(message.getMsgUuid());
                if (index >= 0) {
                    SessionMessageItem item = messages.remove(index);
                    if (view != null) {
                        view.onDeleteMsg(Collections.singletonList(item));
                    }
                }
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
