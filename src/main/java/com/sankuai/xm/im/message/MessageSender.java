package com.sankuai.xm.im.message;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.trace.TraceInfo;
import com.sankuai.xm.base.trace.Tracer;
import com.sankuai.xm.file.bean.FileInfoBean;
import com.sankuai.xm.file.bean.TransferContext;
import com.sankuai.xm.file.proxy.FileTaskManager;
import com.sankuai.xm.file.transfer.TransferListener;
import com.sankuai.xm.file.transfer.TransferManager;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.cache.DBProxy;
import com.sankuai.xm.im.connection.PacketHandler;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.MediaMessage;
import com.sankuai.xm.im.message.bean.Message;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.message.bean.UNKnownMessage;
import com.sankuai.xm.login.LoginManager;
import com.sankuai.xm.threadpool.scheduler.IoTaskScheduler;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends the user's messages: each send runs as a SendTask (status, pre-send hook,
 * check, store, send), media files are uploaded first, and a message is done when the server's
 * answer comes (or fails after SEND_TIMEOUT). Messages waiting for an answer are sent again after
 * a reconnect.
 */
public class MessageSender {
    public static final int ERR_NOT_LOGGED_IN = 10002;
    public static final int ERR_NO_RECEIVER = 10003;
    public static final int ERR_NOT_CONNECTED = 10004;
    public static final int ERR_TIMEOUT = 10005;
    public static final int ERR_UPLOAD = 10015;
    private static final long SEND_TIMEOUT = 15000L;
    private static final int MAX_TEXT = 5000;

    private final Map<String, Pending> pending = new ConcurrentHashMap<>();
    private final PullController pullController = new PullController();
    private final MessageStatisticsManager statistics = new MessageStatisticsManager();
    private final TransferManager transferManager = new TransferManager();
    private final Map<String, Pending> uploads = new ConcurrentHashMap<>();

    public MessageSender() {
        transferManager.addListener(new UploadListener());
    }

    public PullController getPullController() {
        return pullController;
    }

    /**
     * Starts sending; the callback follows the message through its states. 0, or why it can't be
     * sent (not logged in, no receiver).
     */
    public int send(IMMessage message, boolean resend, IMClient.SendMessageCallback callback) {
        int result = checkMessage(message, resend, true);
        if (result != 0) {
            return result;
        }
        SendTask task = new SendTask();
        task.message = message;
        task.listener = callback != null ? callback : new NoCallback();
        task.flag = resend;
        task.sender = this;
        DBProxy.getInstance().runOnQueue(task);
        return 0;
    }

    /**
     * A message of a known type with content (text not empty and at most MAX_TEXT long).
     */
    boolean isSendable(IMMessage message) {
        if (message == null || message.getMsgType() == 0 || message instanceof UNKnownMessage) {
            return false;
        }
        if (message instanceof TextMessage) {
            String text = ((TextMessage) message).getText();
            return text != null && !text.trim().isEmpty() && text.length() <= MAX_TEXT;
        }
        return true;
    }

    /**
     * Fills in what the sender sets (uuid unless resent, sender, direction, client time, the
     * receiver of a peer chat) and returns 0, or why it can't be sent.
     *
     * @param dryRun only check, change nothing
     */
    int checkMessage(IMMessage message, boolean resend, boolean dryRun) {
        long uid = IMClient.getInstance().getUid();
        if (uid == 0) {
            return ERR_NOT_LOGGED_IN;
        }
        if (message.getChatId() == 0 && message.getToUid() == 0) {
            return ERR_NO_RECEIVER;
        }
        if (dryRun) {
            return 0;
        }
        if (!resend || message.getMsgUuid() == null || message.getMsgUuid().isEmpty()) {
            message.setMsgUuid(UUID.randomUUID().toString());
        }
        message.setFromUid(uid);
        message.setFromAppId(IMClient.getInstance().getAppId());
        message.setDirection(1);
        if (message.getToUid() == 0) {
            message.setToUid(message.getChatId());
        }
        if (message.getToAppId() == 0) {
            message.setToAppId(message.getPeerAppId());
        }
        if (message.getChatId() == 0) {
            message.setChatId(message.getToUid());
        }
        long now = LoginManager.getInstance().correctTime(System.currentTimeMillis());
        message.setCts(now);
        message.setSts(now);
        message.setMsgStatus(Message.STATUS_SENDING);
        return 0;
    }

    /**
     * The message is ready: stored as sending and shown in its session.
     */
    void notifyPrepared(IMMessage message, IMClient.SendMessageCallback callback) {
        IMClient.getInstance().getMessageProcessor().onMessageSent(message);
        statistics.start(message.getMsgUuid(), message);
        callback.onStatusChanged(message, message.getMsgStatus());
    }

    void sendMessage(IMMessage message, boolean resend, IMClient.SendMessageCallback callback) {
        Pending entry = new Pending(message, callback);
        if (message instanceof MediaMessage && needsUpload((MediaMessage) message)) {
            statistics.pause(message.getMsgUuid());
            if (LoginManager.getInstance().isConnected()) {
                upload(entry);
            } else if (LoginManager.getInstance().isLoggedIn()) {
                FileTaskManager.getInstance().addTask(new Upload(entry));
            } else {
                notifySendFailure(message, ERR_NOT_CONNECTED, callback);
            }
            return;
        }
        pending.put(message.getMsgUuid(), entry);
        IoTaskScheduler.getInstance().executeDelayed(new Timeout(message.getMsgUuid()), SEND_TIMEOUT);
        if (!LoginManager.getInstance().send(PacketHandler.MessagePacket.of(message).encode())
                && !LoginManager.getInstance().isLoggedIn()) {
            notifySendFailure(message, ERR_NOT_CONNECTED, callback);
        }
    }

    private void upload(Pending entry) {
        MediaMessage media = (MediaMessage) entry.message;
        uploads.put(media.getPath(), entry);
        if (transferManager.uploadFileWithMeta(media.getPath(), media.getName(), media.getMsgType()) < 0) {
            uploads.remove(media.getPath());
            DBProxy.getInstance().runOnQueue(new FailTask(entry, ERR_UPLOAD));
        }
    }

    /**
     * An upload waiting for the login to come back.
     */
    private class Upload implements Runnable {
        private final Pending entry;

        Upload(Pending entry) {
            this.entry = entry;
        }

        @Override
        public void run() {
            upload(entry);
        }
    }

    private static boolean needsUpload(MediaMessage message) {
        return (message.getUrl() == null || message.getUrl().isEmpty()) && message.getPath() != null && !message.getPath().isEmpty();
    }

    void notifySendFailure(IMMessage message, int code, IMClient.SendMessageCallback callback) {
        pending.remove(message.getMsgUuid());
        message.setMsgStatus(Message.STATUS_SEND_FAILED);
        message.setErrorCode(code);
        if (IMClient.getInstance().getUid() != 0 && code != ERR_NOT_LOGGED_IN && code != ERR_NO_RECEIVER) {
            IMClient.getInstance().getMessageProcessor().onMessageSent(message);
        }
        statistics.addEntryProperty(message.getMsgUuid(), "result", code == ERR_TIMEOUT ? 2 : 3);
        statistics.addEntryProperty(message.getMsgUuid(), "code", code);
        statistics.stop(message.getMsgUuid());
        statistics.end(message.getMsgUuid());
        callback.onFailure(message, code);
    }

    /**
     * The server's answer to a sent message.
     */
    public void onSendAck(final PacketHandler.SendAck ack) {
        DBProxy.getInstance().runOnQueue(new AckTask(ack));
    }

    /**
     * Sends again every message still waiting for the server's answer (after a reconnect).
     */
    public void resendPending() {
        for (Pending entry : new ArrayList<>(pending.values())) {
            LoginManager.getInstance().send(PacketHandler.MessagePacket.of(entry.message).encode());
        }
    }

    private static class SendTask
            implements Runnable {
        IMMessage message;

        IMClient.SendMessageCallback listener;

        boolean flag;

        MessageSender sender;

        private TraceInfo traceToken;

        @Override
        public void run() {
            //////////调用链建立
            Tracer.begin(traceToken);
            // The status is set before the sendability check, so the first onStatusChanged call
            // reports it.
            message.setMsgStatus(Message.STATUS_SENDING);
            if (sender.isSendable(message)) {
                listener.onStatusChanged(message, message.getMsgStatus());
                listener.onPreSend(message, new Callback<IMMessage>() {
                    @Override
                    public void onSuccess(IMMessage msg) {
                        // Cts is captured before checkMessage. A positive value is written back
                        // afterwards as both cts and sts.
                        long cts = msg.getCts();
                        int result = sender.checkMessage(msg, flag, false);
                        if (result != 0) {
                            // A non-zero check result goes through the same failure path as a failed
                            // pre-send.
                            onFailure(result, null);
                        } else {
                            if (cts > 0L) {
                                msg.setCts(cts);
                                msg.setSts(cts);
                            }
                            sender.notifyPrepared(msg, listener);
                            sender.sendMessage(msg, false, listener);
                        }
                    }

                    @Override
                    public void onFailure(int code, String reason) {
                        sender.notifySendFailure(message, code, listener);
                    }
                });
            } else {
                // An unsendable message fails with 10019, and onPreSend is never called.
                sender.notifySendFailure(this.message, 10019, this.listener);
            }
            //////////调用链结束
            Tracer.end(traceToken);
        }
    }

    /**
     * For sends nobody follows.
     */
    private static class NoCallback implements IMClient.SendMessageCallback {
        @Override
        public void onSuccess(IMMessage msg) {
        }

        @Override
        public void onFailure(IMMessage msg, int code) {
        }

        @Override
        public void onStatusChanged(IMMessage msg, int status) {
        }
    }

    private static class Pending {
        final IMMessage message;
        final IMClient.SendMessageCallback callback;

        Pending(IMMessage message, IMClient.SendMessageCallback callback) {
            this.message = message;
            this.callback = callback;
        }
    }

    private class AckTask implements Runnable {
        private final PacketHandler.SendAck ack;

        AckTask(PacketHandler.SendAck ack) {
            this.ack = ack;
        }

        @Override
        public void run() {
            Pending entry = pending.remove(ack.getMsgUuid());
            if (entry == null) {
                return;
            }
            IMMessage message = entry.message;
            if (ack.getRescode() != 0) {
                notifySendFailure(message, ack.getRescode(), entry.callback);
                return;
            }
            message.setMsgId(ack.getMsgId());
            message.setSts(ack.getCts());
            message.setMsgSeqid(ack.getSessionSeqId());
            message.setMsgStatus(Message.STATUS_SEND_SUCCESS);
            IMClient.getInstance().getMessageProcessor().onMessageSent(message);
            statistics.addEntryProperty(message.getMsgUuid(), "result", 0);
            statistics.stop(message.getMsgUuid());
            statistics.end(message.getMsgUuid());
            entry.callback.onStatusChanged(message, message.getMsgStatus());
            entry.callback.onSuccess(message);
        }
    }

    private class Timeout implements Runnable {
        private final String uuid;

        Timeout(String uuid) {
            this.uuid = uuid;
        }

        @Override
        public void run() {
            final Pending entry = pending.get(uuid);
            if (entry != null) {
                DBProxy.getInstance().runOnQueue(new FailTask(entry, ERR_TIMEOUT));
            }
        }
    }

    private class FailTask implements Runnable {
        private final Pending entry;
        private final int code;

        FailTask(Pending entry, int code) {
            this.entry = entry;
            this.code = code;
        }

        @Override
        public void run() {
            if (code != ERR_TIMEOUT || pending.containsKey(entry.message.getMsgUuid())) {
                notifySendFailure(entry.message, code, entry.callback);
            }
        }
    }

    /**
     * Follows the uploads of media messages: a finished upload gives the message its url and
     * token and sends it, a failed one fails it.
     */
    private class UploadListener implements TransferListener {
        @Override
        public void onStateChanged(TransferContext context, int state) {
            if (state != 7) {
                return;
            }
            final Pending entry = uploads.remove(context.getFilePath());
            FileInfoBean info = context.getFileInfo();
            if (entry == null || info == null) {
                return;
            }
            MediaMessage media = (MediaMessage) entry.message;
            media.setUrl(info.getUrl());
            media.setToken(info.getToken());
            media.setSize(info.getSize());
            DBProxy.getInstance().runOnQueue(new Runnable() {
                @Override
                public void run() {
                    sendMessage(entry.message, false, entry.callback);
                }
            });
        }

        @Override
        public void onProgress(TransferContext context, double processed, double total) {
            Pending entry = uploads.get(context.getFilePath());
            if (entry != null && entry.callback instanceof IMClient.SendMediaMessageCallback) {
                ((IMClient.SendMediaMessageCallback) entry.callback).onProgress((MediaMessage) entry.message, processed, total);
            }
        }

        @Override
        public void onError(TransferContext context, int errorCode, String errorDesp) {
            Pending entry = uploads.remove(context.getFilePath());
            if (entry != null) {
                if (entry.callback instanceof IMClient.SendMediaMessageCallback) {
                    ((IMClient.SendMediaMessageCallback) entry.callback).onMediaFailure((MediaMessage) entry.message, errorCode);
                }
                DBProxy.getInstance().runOnQueue(new FailTask(entry, ERR_UPLOAD));
            }
        }
    }
}
