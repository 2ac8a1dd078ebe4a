package com.sankuai.xm.login;

import com.sankuai.xm.base.proto.protosingal.PLoginByUidRes;
import com.sankuai.xm.base.proto.protosingal.PLoginReq;
import com.sankuai.xm.base.proto.protosingal.PTimestampPacket;
import com.sankuai.xm.base.proto.protosingal.PUidPacket;
import com.sankuai.xm.base.proto.protosingal.PUidStatusRes;
import com.sankuai.xm.base.proto.protosingal.IntShortStrPacket;
import com.sankuai.xm.im.corp.CorpIdHolder;
import com.sankuai.xm.login.beans.LoginResponse;
import com.sankuai.xm.login.manager.LoginEventListener;
import com.sankuai.xm.login.manager.lvs.LvsAddress;
import com.sankuai.xm.login.manager.lvs.LvsProcessor;
import com.sankuai.xm.login.net.LinkListener;
import com.sankuai.xm.login.net.LinkSpeedLimitHelper;
import com.sankuai.xm.login.net.TcpLink;
import com.sankuai.xm.login.net.taskqueue.DefaultTaskQueueWorker;
import com.sankuai.xm.login.net.taskqueue.ScheduledTaskQueue;
import com.sankuai.xm.login.net.taskqueue.base.QueueTask;
import com.sankuai.xm.network.setting.SdkSetting;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The IM long connection: connects to the environment's long-connection addresses (ranked by
 * LvsProcessor), logs in with PLoginReq, keeps the link alive with timestamp packets (which also
 * give the server's clock), reconnects with a growing delay while the user stays logged in, and
 * hands every other packet to the listeners. All of it runs on one "im_net" queue thread.
 */
public class LoginManager implements LinkListener {
    public static final int URI_LOGIN_RES = 196720;
    public static final int URI_KICK_OFF = 196725;
    private static final long HEARTBEAT_INTERVAL = 30000L;

    private static final LoginManager INSTANCE = new LoginManager();

    private final List<LoginEventListener> listeners = new CopyOnWriteArrayList<>();
    private final NetQueue queue = new NetQueue();
    private final LvsProcessor lvs = new LvsProcessor();
    private final LinkSpeedLimitHelper speedLimit = new LinkSpeedLimitHelper(true, 1000L, 200);
    private TcpLink link;
    private int linkSeq;
    private List<LvsAddress> addresses;
    private LvsAddress current;
    private int addressIndex;
    private int retries;
    private long heartbeatTask = -1;
    private long reconnectTask = -1;
    private long timestampSentAt;
    private boolean queueStarted;

    private volatile long uid;
    private volatile String token;
    private volatile String passport = "";
    private volatile int loginType;
    private volatile short appId;
    private volatile String deviceId = "";
    private volatile int connectCode;
    private volatile boolean online;
    private volatile long timeOffset;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    private LoginManager() {
    }

    public void addListener(LoginEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setAppInfo(short appId, String deviceId) {
        this.appId = appId;
        this.deviceId = deviceId == null ? "" : deviceId;
    }

    /**
     * Logs in as uid with the user's token (login type 0).
     */
    public void login(long uid, String token) {
        start(uid, token, "", 0);
    }

    /**
     * Logs in with a passport and its password (login type 1); the server answers the uid.
     */
    public void login(String passport, String password) {
        start(0, password, passport, 1);
    }

    private void start(final long uid, final String token, final String passport, final int type) {
        post(new QueueTask() {
            @Override
            public void execute() {
                LoginManager.this.uid = uid;
                LoginManager.this.token = token;
                LoginManager.this.passport = passport;
                loginType = type;
                online = true;
                retries = 0;
                addressIndex = 0;
                addresses = null;
                // Connecting from here on, so that a login that finds no address still tells
                // the listeners (-6 after it).
                setConnectCode(-5);
                connect();
            }
        });
    }

    /**
     * Tells the server, closes the link and reports the logoff; no reconnect follows.
     */
    public void logout() {
        post(new QueueTask() {
            @Override
            public void execute() {
                if (link != null && connectCode == 4) {
                    PUidPacket packet = new PUidPacket();
                    packet.uid = uid;
                    packet.setAppId(appId);
                    byte[] bytes = packet.encode();
                    link.send(null, bytes, 0, bytes.length);
                }
                online = false;
                closeLink();
                setConnectCode(-3);
                for (LoginEventListener listener : listeners) {
                    listener.onLogoff(true);
                }
            }
        });
    }

    /**
     * Drops the link and, while the user stays logged in, logs in again at once.
     */
    public void reconnect() {
        post(new QueueTask() {
            @Override
            public void execute() {
                if (online) {
                    queue.cancel(reconnectTask);
                    retries = 0;
                    connect();
                }
            }
        });
    }

    /**
     * True from login until logout, kick-off or a refused login, also while reconnecting.
     */
    public boolean isLoggedIn() {
        return online && (uid != 0 || loginType == 1);
    }

    /**
     * True while the link is up and the login was accepted.
     */
    public boolean isConnected() {
        return connectCode == 4;
    }

    public long getUid() {
        return uid;
    }

    public short getAppId() {
        return appId;
    }

    public String getPassport() {
        return passport;
    }

    public int getLoginType() {
        return loginType;
    }

    /**
     * The device id this login runs under.
     */
    public String getLoginKey() {
        return deviceId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setCorpId(int corpId) {
        CorpIdHolder.setCorpId(corpId);
        LoginSession.getInstance().setCorporation(corpId > 0);
    }

    /**
     * A local time as the server's clock reads it.
     */
    public long correctTime(long localTime) {
        return localTime + timeOffset;
    }

    /**
     * 0: the app came to the foreground, 1: it went to the background. Coming back while the link
     * is down reconnects at once instead of waiting for the next attempt.
     */
    public void onAppStateChanged(int state) {
        if (state == 0) {
            post(new QueueTask() {
                @Override
                public void execute() {
                    if (online && link == null) {
                        queue.cancel(reconnectTask);
                        retries = 0;
                        connect();
                    }
                }
            });
        }
    }

    /**
     * Queues a packet for the server. False when not logged in on a live link, or when the
     * packet is over the send-rate limit (reported as "rate_limit").
     */
    public boolean send(final byte[] packet) {
        if (!isConnected()) {
            return false;
        }
        if (speedLimit.checkOverLimit() == 1) {
            speedLimit.reportOverLimit("LoginManager::send", packet);
            return false;
        }
        post(new QueueTask() {
            @Override
            public void execute() {
                if (link != null) {
                    link.send(null, packet, 0, packet.length);
                }
            }
        });
        return true;
    }

    private void post(QueueTask task) {
        synchronized (queue) {
            if (!queueStarted) {
                queueStarted = queue.start() == 0;
            }
        }
        queue.submit(task);
    }

    private void connect() {
        closeLink();
        if (addresses == null || addresses.isEmpty()) {
            List<IntShortStrPacket> configured = SdkSetting.getInstance().getEnvSetting().getLvsAddresses();
            addresses = configured.isEmpty() ? lvs.getCachedAddresses() : lvs.selectAddresses(configured, null);
        }
        if (addresses == null || addresses.isEmpty()) {
            LoginLogger.logLoginInfo("LoginManager::connect:: no address");
            setConnectCode(-6);
            return;
        }
        current = addresses.get(addressIndex % addresses.size());
        link = new TcpLink(++linkSeq, queue.selector(), this);
        setConnectCode(1);
        link.connect(current.getHostOrIp(), current.getPort() & 0xffff);
    }

    private void closeLink() {
        queue.cancel(heartbeatTask);
        heartbeatTask = -1;
        if (link != null) {
            TcpLink old = link;
            link = null;
            old.close(false, 0);
        }
    }

    private void setConnectCode(int code) {
        connectCode = code;
        LoginState.setState(code);
        for (LoginEventListener listener : listeners) {
            listener.onConnectCodeChanged(code);
        }
    }

    @Override
    public void onConnected(int linkId, int code) {
        if (link == null || linkId != linkSeq) {
            return;
        }
        lvs.increaseRank(current);
        lvs.saveCachedAddresses(addresses);
        setConnectCode(2);
        PLoginReq req = new PLoginReq();
        req.setAppId(appId);
        req.uid = uid;
        req.type = (short) loginType;
        req.version = 1;
        req.cookie = token;
        req.deviceData = deviceId;
        req.alToken = "";
        req.platform = 1;
        req.extra1 = passport;
        req.extra2 = "";
        byte[] bytes = req.encode();
        link.send(null, bytes, 0, bytes.length);
        setConnectCode(3);
    }

    @Override
    public void onPacket(int linkId, byte[] packet) {
        if (linkId != linkSeq) {
            return;
        }
        int uri = ByteBuffer.wrap(packet).getInt(4);
        switch (uri) {
            case URI_LOGIN_RES:
                onLoginRes(packet);
                break;
            case 196727:
                PTimestampPacket time = new PTimestampPacket();
                time.decode(packet);
                long now = System.currentTimeMillis();
                timeOffset = time.timestamp - (timestampSentAt + now) / 2;
                break;
            case URI_KICK_OFF:
                PUidStatusRes kick = new PUidStatusRes();
                kick.decode(packet);
                online = false;
                closeLink();
                setConnectCode(-2);
                for (LoginEventListener listener : listeners) {
                    listener.onKickedOut(kick.uid, kick.status);
                }
                break;
            default:
                for (LoginEventListener listener : listeners) {
                    listener.onReceive(uri, packet);
                }
                break;
        }
    }

    private void onLoginRes(byte[] packet) {
        PLoginByUidRes res = new PLoginByUidRes();
        res.decode(packet);
        if (res.resCode == 0) {
            uid = res.uid;
            retries = 0;
            LoginSession.getInstance().update(res.uid, res.cookie, res.alToken, res.lastDeviceData, res.alToken);
            setConnectCode(4);
            sendTimestamp();
        } else {
            online = false;
            closeLink();
            setConnectCode(-4);
        }
        LoginResponse response = new LoginResponse(res.resCode, res.uid, res.cookie, res.alToken, res.lastDeviceData);
        for (LoginEventListener listener : listeners) {
            listener.onLoginResult(response);
        }
    }

    private void sendTimestamp() {
        if (link == null) {
            return;
        }
        PTimestampPacket packet = new PTimestampPacket();
        timestampSentAt = System.currentTimeMillis();
        packet.timestamp = timestampSentAt;
        packet.setAppId(appId);
        byte[] bytes = packet.encode();
        link.send(null, bytes, 0, bytes.length);
        heartbeatTask = queue.submitDelayed(new QueueTask() {
            @Override
            public void execute() {
                sendTimestamp();
            }
        }, HEARTBEAT_INTERVAL, false);
    }

    @Override
    public void onClose(int linkId, int reason, int code) {
        if (linkId != linkSeq || link == null) {
            return;
        }
        link = null;
        queue.cancel(heartbeatTask);
        lvs.decreaseRank(current);
        if (lvs.isUnavailable(current)) {
            addresses.remove(current);
        } else {
            addressIndex++;
        }
        if (!online) {
            return;
        }
        setConnectCode(-1);
        long delay = Math.min(30000L, 1000L << Math.min(retries++, 5));
        reconnectTask = queue.submitDelayed(new QueueTask() {
            @Override
            public void execute() {
                if (online && link == null) {
                    connect();
                }
            }
        }, delay, false);
    }

    @Override
    public void onError(int error, int code) {
        ImCoreLogger.logError("LoginManager::onError:: error=%d code=%d", error, code);
    }

    /**
     * The queue of the network thread; its worker's selector drives the links.
     */
    private static class NetQueue extends ScheduledTaskQueue {
        @Override
        public String getThreadName() {
            return "im_net";
        }

        java.nio.channels.Selector selector() {
            return ((DefaultTaskQueueWorker) currentTask).getSelector();
        }
    }
}
