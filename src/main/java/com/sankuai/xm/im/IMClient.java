package com.sankuai.xm.im;

import android.content.Context;
import android.os.Build;

import com.sankuai.xm.base.BaseManager;
import com.sankuai.xm.base.extendimpl.ExtendImpl;
import com.sankuai.xm.base.init.InitManager;
import com.sankuai.xm.base.proto.protosingal.PRegisterReq;
import com.sankuai.xm.base.proto.syncread.IMSyncReadItem;
import com.sankuai.xm.base.proto.syncread.SyncReadRequest;
import com.sankuai.xm.base.service.ServiceLocator;
import com.sankuai.xm.base.service.ServiceRegistry;
import com.sankuai.xm.base.tinyorm.ResultCallback;
import com.sankuai.xm.base.util.EnvUtils;
import com.sankuai.xm.extendwrapper.WrapperRegistry;
import com.sankuai.xm.im.cache.CommonDBProxy;
import com.sankuai.xm.im.cache.DBProxy;
import com.sankuai.xm.im.cache.bean.DBMessage;
import com.sankuai.xm.im.cache.bean.DBSession;
import com.sankuai.xm.im.config.ConfigKey;
import com.sankuai.xm.im.config.ConfigValue;
import com.sankuai.xm.im.connection.ConnectionManager;
import com.sankuai.xm.im.connection.ConnectionStatus;
import com.sankuai.xm.im.connection.CorpConnectionManager;
import com.sankuai.xm.im.connection.PacketHandler;
import com.sankuai.xm.im.corp.CorpPlugin;
import com.sankuai.xm.im.http.UrlPaths;
import com.sankuai.xm.im.message.MessageProcessor;
import com.sankuai.xm.im.message.MessageSender;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.MediaMessage;
import com.sankuai.xm.im.message.bean.Message;
import com.sankuai.xm.im.message.bean.Receipt;
import com.sankuai.xm.im.message.history.HistoryController;
import com.sankuai.xm.im.message.opposite.GroupOppositeController;
import com.sankuai.xm.im.message.opposite.OppositeController;
import com.sankuai.xm.im.message.opposite.PubOppositeController;
import com.sankuai.xm.im.message.receipt.ReceiptController;
import com.sankuai.xm.im.notice.NoticeManager;
import com.sankuai.xm.im.notice.bean.IMNotice;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.im.session.entry.UnreadEntry;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.im.utils.MessageUtils;
import com.sankuai.xm.im.vcard.VCard;
import com.sankuai.xm.im.vcard.VCardController;
import com.sankuai.xm.login.AppForegroundMonitor;
import com.sankuai.xm.login.LoginManager;
import com.sankuai.xm.monitor.ElephantMonitorService;
import com.sankuai.xm.network.httpurlconnection.HttpResponseListener;
import com.sankuai.xm.network.httpurlconnection.JsonRequest;
import com.sankuai.xm.network.httpurlconnection.RequestDispatcher;
import com.sankuai.xm.network.setting.NetworkSetting;
import com.sankuai.xm.network.setting.SettingManager;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The IM client: set up once with init, then connect logs the user in on the long connection,
 * and the rest sends, receives, stores and reads messages and sessions. Listeners are kept per
 * channel (-1: all channels) in the SDK's service registry.
 */
public class IMClient {
    private static final IMClient INSTANCE = new IMClient();

    private volatile Context context;
    private volatile short appId;
    private volatile long uid;
    private volatile String pushToken;
    private ConnectionManager connectionManager;
    private final MessageSender messageSender = new MessageSender();
    private final MessageProcessor messageProcessor = new MessageProcessor(messageSender);
    private final ConfigManager configManager = new ConfigManager();
    private final UserInfoManager userInfoManager = new UserInfoManager();
    private final TokenManager tokenManager = new TokenManager();
    private final ReceiptController receiptController = new ReceiptController();
    private final NoticeManager noticeManager = new NoticeManager();
    private final OppositeController oppositeController = new OppositeController();
    private final GroupOppositeController groupOppositeController = new GroupOppositeController();
    private final PubOppositeController pubOppositeController = new PubOppositeController();
    private final HistoryController historyController = new HistoryController();
    private final VCardController vCardController = new VCardController();
    private final Map<ConfigKey, ConfigValue> configMap = new HashMap<>();
    private final Map<IMSessionConfig.Category, IMSessionConfig.Option> sessionConfig = new HashMap<>();

    public static IMClient getInstance() {
        return INSTANCE;
    }

    private IMClient() {
    }

    public static class InitConfig {
        public Context context;
        public short appId;
        public short serverSdkAppId;
        public String appType;
        public NetworkSetting networkSetting = NetworkSetting.ENV_RELEASE;
    }

    /**
     * Sets the client up for an app id and a server environment: the SDK base, the databases,
     * the HTTP dispatcher, the monitor and the long connection. Only the first call counts.
     */
    public synchronized void init(InitConfig config) {
        if (context != null) {
            return;
        }
        Context app = config.context.getApplicationContext() != null ? config.context.getApplicationContext() : config.context;
        context = app;
        appId = config.appId;
        SettingManager.getInstance().setEnvironment(config.networkSetting);
        BaseManager.getInstance().init(app);
        ExtendImpl.getInstance().init(app, config.serverSdkAppId);
        WrapperRegistry.initTargets(ExtendImpl.getInstance());
        DBProxy.getInstance().init(app);
        CommonDBProxy.getInstance().init(app);
        RequestDispatcher.initShark().init(app);
        LoginManager.getInstance().setAppInfo(appId, getDeviceId(app));
        connectionManager = new CorpConnectionManager();
        connectionManager.addConnectionListener(new PushTokenRegistration());
        ElephantMonitorService.ElephantConfig monitor = new ElephantMonitorService.ElephantConfig();
        monitor.context = app;
        monitor.networkSetting = config.networkSetting;
        monitor.mode = appId;
        monitor.tag = config.appType;
        ElephantMonitorService.getInstance().init(monitor);
        InitManager.getInstance().init(ElephantMonitorService.getInstance());
        AppForegroundMonitor.setMonitoringEnabled(app, true);
    }

    public Context getContext() {
        return context;
    }

    public short getAppId() {
        return appId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getDeviceId(Context context) {
        return EnvUtils.getDeviceId(context);
    }

    /**
     * The server's time now.
     */
    public long getCurrentTime() {
        return LoginManager.getInstance().correctTime(System.currentTimeMillis());
    }

    public long getStamp() {
        return getCurrentTime();
    }

    /**
     * The folder of the user's files of a type (2: voice), with a trailing separator.
     */
    public String getDirPath(int type) {
        File dir = new File(context.getFilesDir(), "xm_sdk" + File.separator + uid + File.separator + type);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    public void setConfigMap(Map<ConfigKey, ConfigValue> map) {
        synchronized (configMap) {
            configMap.putAll(map);
        }
    }

    public ConfigValue getConfig(ConfigKey key) {
        synchronized (configMap) {
            return configMap.get(key);
        }
    }

    /**
     * The kinds of session the session lists hold; all when none were configured.
     */
    public void configSessions(Map<IMSessionConfig.Category, IMSessionConfig.Option> configs) {
        synchronized (sessionConfig) {
            sessionConfig.clear();
            sessionConfig.putAll(configs);
        }
    }

    // ---- connection ----

    /**
     * Logs uid in with its token.
     */
    public void connect(long uid, String token) {
        connectionManager.login(uid, token);
    }

    /**
     * Logs in with a passport and its password.
     */
    public void connect(String passport, String password) {
        connectionManager.getLoginManager().login(passport, password);
    }

    /**
     * @param reason why (-1: the user's data changed)
     */
    public void logout(int reason) {
        IMLog.logInfo("IMClient::logout reason=%d", reason);
        connectionManager.logout();
    }

    public boolean isLoggedIn() {
        return connectionManager != null && connectionManager.isLoggedIn();
    }

    public void setToken(String token) {
        tokenManager.updateToken(token);
    }

    public TokenManager getTokenManager() {
        return tokenManager;
    }

    /**
     * Drops the long connection (which ran under corpId) so that it logs in anew.
     */
    public void closeConnection(int corpId) {
        IMLog.logInfo("IMClient::closeConnection corp=%d", corpId);
        LoginManager.getInstance().reconnect();
    }

    /**
     * Removes from the session list the sessions of chatId (0: any) on channel (-1: any), telling
     * the listeners; their messages stay.
     */
    public void closeSession(final long chatId, final short channel) {
        DBProxy.getInstance().runOnQueue(new Runnable() {
            @Override
            public void run() {
                List<Session> closed = new ArrayList<>();
                for (DBSession session : DBProxy.getInstance().getSessionCache().query(null, null, null)) {
                    if ((chatId == 0 || session.getChatId() == chatId) && (channel == -1 || session.getChannel() == channel)) {
                        DBProxy.getInstance().getSessionCache().remove(session.getKey());
                        closed.add(MessageProcessor.toSession(session));
                    }
                }
                notifySessionsDeleted(closed);
            }
        });
    }

    /**
     * Registers the push token with the IM server, now if logged in and after every login.
     */
    public void setPushToken(String token) {
        pushToken = token;
        sendPushToken();
    }

    private void sendPushToken() {
        if (pushToken == null || !LoginManager.getInstance().isConnected()) {
            return;
        }
        PRegisterReq req = new PRegisterReq();
        req.token = pushToken;
        req.deviceId = getDeviceId(context);
        req.appName = context.getPackageName();
        req.osVersion = Build.VERSION.RELEASE;
        req.platform = 1;
        req.setAppId(appId);
        LoginManager.getInstance().send(req.encode());
    }

    private class PushTokenRegistration implements ConnectionListener {
        @Override
        public void onConnected(long uid, String token, String sessionId, String ticket) {
            sendPushToken();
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
    }

    // ---- parts ----

    public MessageProcessor getMessageProcessor() {
        return messageProcessor;
    }

    public MessageSender getMessageSender() {
        return messageSender;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public UserInfoManager getUserInfoManager() {
        return userInfoManager;
    }

    public ReceiptController getReceiptController() {
        return receiptController;
    }

    public NoticeManager getNoticeManager() {
        return noticeManager;
    }

    public OppositeController getOppositeController() {
        return oppositeController;
    }

    public GroupOppositeController getGroupOppositeController() {
        return groupOppositeController;
    }

    public PubOppositeController getPubOppositeController() {
        return pubOppositeController;
    }

    // ---- listeners ----

    private static <T> void addListener(Class<T> type, short channel, T listener) {
        ServiceLocator.get(ServiceRegistry.class).notifier(type).filter(channel).publish(listener);
    }

    private static <T> void removeListener(Class<T> type, T listener) {
        ServiceLocator.get(ServiceRegistry.class).getListeners(type).remove(listener);
    }

    public void addConnectListener(ConnectListener listener) {
        connectionManager.addConnectionListener(listener);
    }

    public void removeConnectListener(ConnectListener listener) {
        connectionManager.removeConnectionListener(listener);
    }

    public void addCorpListener(CorpPlugin.CorpListener listener) {
        ((CorpConnectionManager) connectionManager).addCorpListener(listener);
    }

    public void addConnectionStatusListener(ConnectionStatusListener listener) {
        ServiceLocator.get(ServiceRegistry.class).getListeners(ConnectionStatusListener.class).add(listener);
    }

    public void addDataReceiver(DataReceiver receiver) {
        ServiceLocator.get(ServiceRegistry.class).getListeners(DataReceiver.class).add(receiver);
    }

    public void addReceiveMessageListener(short channel, ReceiveMessageListener listener) {
        addListener(ReceiveMessageListener.class, channel, listener);
    }

    public void removeReceiveMessageListener(ReceiveMessageListener listener) {
        removeListener(ReceiveMessageListener.class, listener);
    }

    public void addSessionChangeListener(short channel, SessionChangeListener listener) {
        addListener(SessionChangeListener.class, channel, listener);
    }

    public void removeSessionChangeListener(short channel, SessionChangeListener listener) {
        removeListener(SessionChangeListener.class, listener);
    }

    public void addOppositeChangeListener(short channel, OppositeController.OnOppositeChangeListener listener) {
        addListener(OppositeController.OnOppositeChangeListener.class, channel, listener);
    }

    public void removeOppositeChangeListener(short channel, OppositeController.OnOppositeChangeListener listener) {
        removeListener(OppositeController.OnOppositeChangeListener.class, listener);
    }

    public void addGroupOppositeChangeListener(short channel, GroupOppositeController.OnGroupOppositeChangeListener listener) {
        addListener(GroupOppositeController.OnGroupOppositeChangeListener.class, channel, listener);
    }

    public void removeGroupOppositeChangeListener(short channel, GroupOppositeController.OnGroupOppositeChangeListener listener) {
        removeListener(GroupOppositeController.OnGroupOppositeChangeListener.class, listener);
    }

    public void addPubOppositeChangeListener(short channel, PubOppositeController.OnPubOppositeChangeListener listener) {
        addListener(PubOppositeController.OnPubOppositeChangeListener.class, channel, listener);
    }

    public void removePubOppositeChangeListener(short channel, PubOppositeController.OnPubOppositeChangeListener listener) {
        removeListener(PubOppositeController.OnPubOppositeChangeListener.class, listener);
    }

    public void addReceiptListener(ReceiptListener listener) {
        ServiceLocator.get(ServiceRegistry.class).getListeners(ReceiptListener.class).add(listener);
    }

    public void addNoticeListener(NoticeListener listener) {
        noticeManager.registerListener(listener);
    }

    // ---- messages ----

    /**
     * Sends the message (see MessageSender); 0 when sending started.
     */
    public int sendMessage(IMMessage message, boolean resend, SendMessageCallback callback) {
        return messageSender.send(message, resend, callback);
    }

    /**
     * The stored message of msgId, looked up in the category's table (with searchAll also in the
     * others); null when there is none.
     */
    public IMMessage queryMessage(int category, long msgId, boolean searchAll) {
        return MessageUtils.dbMessageToIMMessage(DBProxy.getInstance().getMessageDao().getMessageById(category, msgId, searchAll));
    }

    public void queryMessageByUuid(final int category, final String uuid, final ResultCallback<IMMessage> callback) {
        DBProxy.getInstance().runOnQueue(new Runnable() {
            @Override
            public void run() {
                callback.onResult(MessageUtils.dbMessageToIMMessage(DBProxy.getInstance().getMessageDao().getMessage(category, uuid, true)));
            }
        });
    }

    public void getMessage(int category, String uuid, ResultCallback<IMMessage> callback) {
        queryMessageByUuid(category, uuid, callback);
    }

    /**
     * Up to limit stored messages of the session from before ts (the newest when ts is 0),
     * newest first.
     */
    public void getLocalMessages(final SessionId sessionId, final long ts, final int limit, final ResultCallback<List<IMMessage>> callback) {
        DBProxy.getInstance().runOnQueue(new Runnable() {
            @Override
            public void run() {
                List<IMMessage> messages = new ArrayList<>();
                for (DBMessage message : DBProxy.getInstance().getMessageDao().getSessionMessages(sessionId, ts, limit)) {
                    messages.add(MessageUtils.dbMessageToIMMessage(message));
                }
                callback.onResult(messages);
            }
        });
    }

    public void getHistoryMessages(SessionId sessionId, long msgId, int limit, boolean older,
                                   HistoryController.HistoryMessageCallback callback) {
        historyController.getHistoryMessages(sessionId, msgId, limit, older, callback);
    }

    public void markPeerMessagesRead(SessionId sessionId, List<Long> msgIds) {
        oppositeController.markRead(sessionId, msgIds);
    }

    public void markGroupMessagesRead(SessionId sessionId, List<Message> messages) {
        groupOppositeController.markRead(sessionId, messages);
    }

    public void markPubMessagesRead(SessionId sessionId, long sts) {
        pubOppositeController.markRead(sessionId, sts);
    }

    public void queryVCard(long uid, short type, Callback<VCard> callback) {
        vCardController.query(uid, type, callback);
    }

    // ---- sessions ----

    public void getAllSessions(final ResultCallback<List<Session>> callback) {
        DBProxy.getInstance().getSessionCache().queryAll(new SessionResult(callback));
    }

    public void getSessionsByChannel(short channel, ResultCallback<List<Session>> callback) {
        DBProxy.getInstance().getSessionCache().queryByChannel(channel, new SessionResult(callback));
    }

    /**
     * Turns stored sessions into the session list: newest first, only the configured kinds, at
     * most the configured count of each.
     */
    private class SessionResult implements com.sankuai.xm.base.tinyorm.ResultCallback<List<DBSession>> {
        private final ResultCallback<List<Session>> callback;

        SessionResult(ResultCallback<List<Session>> callback) {
            this.callback = callback;
        }

        @Override
        public void onResult(List<DBSession> result) {
            List<Session> sessions = new ArrayList<>();
            for (DBSession session : result) {
                sessions.add(MessageProcessor.toSession(session));
            }
            Collections.sort(sessions, new Comparator<Session>() {
                @Override
                public int compare(Session a, Session b) {
                    return Long.compare(b.getSortTime(), a.getSortTime());
                }
            });
            Map<Integer, Integer> counts = new HashMap<>();
            List<Session> list = new ArrayList<>();
            synchronized (sessionConfig) {
                for (Session session : sessions) {
                    int category = session.getSessionId().getCategory();
                    Integer count = counts.get(category);
                    count = count == null ? 1 : count + 1;
                    counts.put(category, count);
                    IMSessionConfig.Option option = optionOf(category);
                    if (sessionConfig.isEmpty() || option != null && count <= option.getMaxCount()) {
                        list.add(session);
                    }
                }
            }
            callback.onResult(list);
        }
    }

    private IMSessionConfig.Option optionOf(int category) {
        for (Map.Entry<IMSessionConfig.Category, IMSessionConfig.Option> entry : sessionConfig.entrySet()) {
            if (entry.getKey().getValue() == category) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * The user has read the sessions: no unread messages left, the server and the user's other
     * devices are told, and the read receipts asked for by the messages read are sent.
     */
    public void readSessions(final List<SessionId> sessionIds, final Callback<Void> callback) {
        Set<String> keys = new HashSet<>();
        for (SessionId sessionId : sessionIds) {
            keys.add(sessionId.getKey());
        }
        DBProxy.getInstance().getSessionCache().queryKeys(keys, new com.sankuai.xm.base.tinyorm.ResultCallback<List<DBSession>>() {
            @Override
            public void onResult(List<DBSession> result) {
                List<Session> changed = new ArrayList<>();
                List<byte[]> chunks = new ArrayList<>();
                for (DBSession dbSession : result) {
                    SessionId sessionId = SessionId.obtain(dbSession);
                    Session session = messageProcessor.markRead(sessionId, dbSession.getSts());
                    if (session != null) {
                        changed.add(session);
                    }
                    IMSyncReadItem item = new IMSyncReadItem();
                    item.setChatId(sessionId.getChatId());
                    item.setType((byte) sessionId.getCategory());
                    item.setPeerAppId(sessionId.getPeerAppId());
                    item.setSts(dbSession.getSts());
                    item.setChannel(sessionId.getChannel());
                    chunks.add(item.encode());
                    sendReceipts(sessionId);
                }
                if (!chunks.isEmpty()) {
                    SyncReadRequest request = new SyncReadRequest();
                    request.setValue(PacketHandler.URI_SYNC_READ);
                    request.setUid(uid);
                    request.setDeviceType((byte) 1);
                    request.setChunks(chunks.toArray(new byte[0][]));
                    request.setLabel("");
                    LoginManager.getInstance().send(request.encode());
                }
                messageProcessor.notifySessions(changed);
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        });
    }

    /**
     * Sends the read receipts that the received, not yet read messages of the session ask for,
     * and marks those messages read.
     */
    private void sendReceipts(SessionId sessionId) {
        for (DBMessage message : DBProxy.getInstance().getMessageDao().getUnreadReceiptMessages(sessionId)) {
            PacketHandler.ReceiptPacket receipt = new PacketHandler.ReceiptPacket();
            receipt.msgId = message.getMsgId();
            receipt.msgUuid = message.getMsgUuid();
            receipt.fromUid = uid;
            receipt.category = message.getCategory();
            if (LoginManager.getInstance().send(receipt.encode())) {
                message.setMsgStatus(Message.STATUS_READ);
                DBProxy.getInstance().getMessageDao().updateMessage(message);
            }
        }
    }

    /**
     * Removes the session from the list here (with deleteMessage also its messages).
     */
    public void deleteLocalSession(final SessionId sessionId, final boolean deleteMessage, final IMCallback<Void> callback) {
        DBProxy.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                DBSession dbSession = DBProxy.getInstance().getSessionCache().get(sessionId.getKey());
                DBProxy.getInstance().getSessionCache().remove(sessionId.getKey());
                if (deleteMessage) {
                    DBProxy.getInstance().getMessageDao().deleteSessionMessages(sessionId);
                }
                if (dbSession != null) {
                    notifySessionsDeleted(Collections.singletonList(MessageProcessor.toSession(dbSession)));
                }
                callback.onSuccess(null);
            }
        }, callback);
    }

    /**
     * Removes the session from the user's list on the server, then here.
     */
    public void deleteServerSession(final SessionId sessionId, final boolean deleteMessage, final IMCallback<Void> callback) {
        JsonRequest request = new JsonRequest(UrlPaths.getPath(sessionId.getCategory() == 3 ? 4 : 3));
        request.addParam("u", String.valueOf(uid));
        request.addParam("chatId", String.valueOf(sessionId.getChatId()));
        request.addParam("peerUid", String.valueOf(sessionId.getPeerUid()));
        request.addParam("category", String.valueOf(sessionId.getCategory()));
        request.addParam("channel", String.valueOf(sessionId.getChannel()));
        request.setRequest(new HttpResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                int code = response.optInt("rescode", -1);
                if (code == 0) {
                    deleteLocalSession(sessionId, deleteMessage, callback);
                } else {
                    callback.onFailure(code, response.optString("message"));
                }
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(code, message);
            }
        });
        RequestDispatcher.initShark().dispatch(request, 0);
    }

    private void notifySessionsDeleted(final List<Session> sessions) {
        for (final Session session : sessions) {
            ServiceLocator.get(ServiceRegistry.class).listener(SessionChangeListener.class)
                    .filter(session.getSessionId().getChannel(), (short) -1)
                    .forEach(new com.sankuai.xm.base.util.CollectionUtils.Visitor<SessionChangeListener>() {
                        @Override
                        public boolean visit(SessionChangeListener listener) {
                            listener.onSessionDeleted(new ArrayList<>(Collections.singletonList(session)));
                            return false;
                        }
                    });
        }
    }

    // ---- types ----

    public abstract static class ResultCallback<T> {
        public abstract void onResult(T result);
    }

    public interface ConnectionListener {
        void onConnected(long uid, String token, String sessionId, String ticket);

        void onStatusChanged(ConnectionStatus status);

        void onAuthError(int code);

        void onLogoff(boolean byLogout);

        void onKickedOut(long uid, int reason);
    }

    /**
     * The connection events as the UI follows them (the same events as ConnectionListener).
     */
    public interface ConnectListener extends ConnectionListener {
    }

    public interface ConnectionStatusListener {
        void onConnected(long uid, String token);

        void onStatusChanged(ConnectionStatus status);

        void onAuthError(int code);
    }

    /**
     * Packets of the long connection that no part of the client handles.
     */
    public interface DataReceiver {
        void onReceive(int cmd, byte[] data);
    }

    public interface SessionChangeListener {
        void onSessionChanged(List<Session> sessions);

        default void onSessionDeleted(List<Session> sessions) {
        }

        default void onUnreadChanged(List<UnreadEntry> entries) {
        }
    }

    public interface ReceiveMessageListener {
        void onMessagesReceived(List<IMMessage> messages, boolean isOffline);
    }

    public interface MessageOperationListener {
        void onCopyMessage(String sessionId, String target);

        void onLinkToApp(String sessionId, String linkSrc, int type, String target);
    }

    public interface SendMessageCallback {
        void onSuccess(IMMessage message);

        void onFailure(IMMessage message, int code);

        void onStatusChanged(IMMessage message, int status);

        /**
         * Runs before the message is checked and sent; passing it on to callback's onSuccess
         * (maybe changed) lets it go, onFailure fails it with that code.
         */
        default void onPreSend(IMMessage message, com.sankuai.xm.base.callback.Callback<IMMessage> callback) {
            callback.onSuccess(message);
        }
    }

    public interface SendMediaMessageCallback extends SendMessageCallback {
        void onProgress(MediaMessage message, double progress, double total);

        void onMediaFailure(MediaMessage message, int errorCode);
    }

    public interface ReceiptListener {
        void onReceiptUpdated(Receipt receipt);

        void onMessageStatusChanged(IMMessage message);
    }

    public interface NoticeListener {
        void onReceivedNotices(List<IMNotice> notices);
    }
}
