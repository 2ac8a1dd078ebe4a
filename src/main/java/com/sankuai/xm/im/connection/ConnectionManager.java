/*
 * Bridges the login layer and the network monitor to the IM client. On construction it registers
 * as a login event and network change listener. It then turns connect codes, login results, kicks
 * and logoffs into a tracked ConnectionStatus and fans each event out to the
 * ConnectionStatusListener and ConnectionListener notifiers in the service registry. A successful
 * login or relogin sets the user id and per-user preferences, upload credentials and file state,
 * then opens the database asynchronously; user services start, and listeners hear of the
 * connection, only once that open succeeds. Incoming packets go to a lazily built PacketHandler
 * and fall back to registered DataReceivers when it does not handle them.
 */
package com.sankuai.xm.im.connection;

import android.net.NetworkInfo;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.service.ServiceLocator;
import com.sankuai.xm.base.service.ServiceRegistry;
import com.sankuai.xm.base.trace.annotation.Trace;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.file.proxy.FileProxy;
import com.sankuai.xm.file.proxy.FileTaskManager;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.cache.CacheManager;
import com.sankuai.xm.im.cache.DBProxy;
import com.sankuai.xm.im.message.UserDataClearManager;
import com.sankuai.xm.im.transfer.upload.UploadManager;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.im.utils.IMSharedPreference;
import com.sankuai.xm.login.LoginManager;
import com.sankuai.xm.login.LoginSession;
import com.sankuai.xm.login.beans.LoginResponse;
import com.sankuai.xm.login.manager.LoginEventListener;
import com.sankuai.xm.network.NetworkMonitor;
import com.sankuai.xm.network.analyse.NetworkAnalyser;

/**
 * 连接管理
 *
 */
public class ConnectionManager implements LoginEventListener, NetworkMonitor.OnNetworkChangeListener {
    /**
     * Created on first use by getHandler and assigned only inside its synchronized block.
     */
    private PacketHandler handler;
    //login
    private LoginManager loginManager;
    /**
     * Guards status so that concurrent connect-code and network callbacks compare and replace it
     * as one step.
     */
    private final Object statusLock = new Object();
    private ConnectionStatus status = ConnectionStatus.DISCONNECTED;
    /**
     * Last non-zero uid seen, with zero meaning none yet; it is used to detect a user switch and
     * to decide whether a kick concerns this client.
     */
    private long userId;

    /**
     * Registration happens at once, so login and network callbacks may arrive before any call to
     * login.
     */
    public ConnectionManager() {
        loginManager = LoginManager.getInstance();
        loginManager.addListener(this);
        NetworkMonitor.getInstance().addListener(this);
    }

    /**
     * Builds the PacketHandler once under this instance's lock; later calls return the same
     * object.
     */
    private PacketHandler getHandler() {
        if (handler == null) {
            synchronized (this) {
                if (handler == null) {
                    handler = new PacketHandler();
                }
            }
        }
        return handler;
    }

    /**
     * 添加链接监听
     *
     * @param listener 链接监听
     */
    public void addConnectionListener(IMClient.ConnectionListener listener) {
        // Listeners are kept in the shared ServiceRegistry rather than in this object, which is
        // where every notifier lookup in this class reads them from.
        ServiceLocator.get(ServiceRegistry.class).getListeners(IMClient.ConnectionListener.class).add(listener);
    }

    /**
     * 移除链接监听
     *
     * @param listener 链接监听
     */
    public void removeConnectionListener(IMClient.ConnectionListener listener) {
        ServiceLocator.get(ServiceRegistry.class).getListeners(IMClient.ConnectionListener.class).remove(listener);
    }

    public LoginManager getLoginManager() {
        return loginManager;
    }

    /**
     * 登陆
     *
     * @param uid
     * @param appToken
     */
    public void login(long uid, String appToken) {
        // setUid runs after the login request, so a different non-zero uid resets caches and
        // managers before the database is opened for it; this open passes no callback, unlike the
        // one in onLoginSuccess.
        loginManager.login(uid, appToken);
        setUid(uid);
        DBProxy.getInstance().open(uid, false, null);
    }

    /**
     * 登出
     */
    public void logout() {
        loginManager.logout();
    }

    /**
     * 是否已登陆
     *
     * @return true 已登陆
     * false    未登陆
     */
    public boolean isLoggedIn() {
        return loginManager.isLoggedIn();
    }

    @Override
    public void onConnectCodeChanged(int connectCode) {
        // Codes without a mapping yield null and leave the status untouched.
        ConnectionStatus newStatus = statusFromCode(connectCode);

        if (newStatus != null) {
            setStatus(newStatus);
        }
    }

    @Override
    public void onReceive(final int cmd, final byte[] data) {
        // Defaults to handled so that the locally processed command is not passed on to
        // DataReceivers.
        boolean isHandled = true;
        // This command is only logged here; every other command goes to the PacketHandler first.
        if (cmd == 196717) {
            onCloseOtherClientAck(data);
        } else {
            isHandled = getHandler().handle(cmd, data);
        }
        // Packets the handler rejects are offered to the registered DataReceivers.
        if (!isHandled) {
            ServiceLocator.get(ServiceRegistry.class).getNotifier(IMClient.DataReceiver.class)
                    .forEach(new CollectionUtils.Visitor<IMClient.DataReceiver>() {
                @Override
                public boolean visit(IMClient.DataReceiver imReceiver) {
                    imReceiver.onReceive(cmd, data);
                    return false;
                }
            });
        }
    }

    @Override
    public void onLoginResult(LoginResponse loginRes) {
        // A null response is dropped with no status change and no notification.
        if (loginRes == null) {
            return;
        }
        // A result of 0 takes the success path; any other value is sent to both listener types as
        // an auth error carrying that value.
        if (loginRes.getResult() == 0) {
            onLoginSuccess(loginRes.getUid(), loginRes.getToken(), loginRes.getSessionId(), loginRes.getTicket());
        } else {
            notifyAuthError(loginRes.getResult());
        }
    }

    @Override
    public void onLogoff(final boolean byLogout) {
        // A logoff always disables the analyser and clears the client token, whereas a kick does
        // so only for the current user.
        NetworkAnalyser.getInstance().disable();
        IMClient.getInstance().setToken((String) null);
        ServiceLocator.get(ServiceRegistry.class).getNotifier(IMClient.ConnectionListener.class)
                .forEach(new CollectionUtils.Visitor<IMClient.ConnectionListener>() {
            @Override
            public boolean visit(IMClient.ConnectionListener cb) {
                cb.onLogoff(byLogout);
                return false;
            }
        });
    }

    @Trace
    @Override
    public void onKickedOut(final long uid, final int reason) {
        // A kick for a different uid leaves the token and analyser alone, but it is still
        // forwarded to listeners.
        if (uid == userId) {
            NetworkAnalyser.getInstance().disable();
            IMClient.getInstance().setToken((String) null);
        }
        ServiceLocator.get(ServiceRegistry.class).getNotifier(IMClient.ConnectionListener.class)
                .forEach(new CollectionUtils.Visitor<IMClient.ConnectionListener>() {
            @Override
            public boolean visit(IMClient.ConnectionListener callback) {
                callback.onKickedOut(uid, reason);
                return false;
            }
        });
    }

    @Override
    public void onNetworkChanged(NetworkInfo info) {
        // Only a loss of connectivity changes the status here; when the network returns, the
        // status waits for a connect code.
        if (info == null || !info.isConnected()) {
            setStatus(ConnectionStatus.NONE_NET);
        }
    }

    /**
     * Status listeners are told before connection listeners, and both receive the raw non-zero
     * result.
     */
    private void notifyAuthError(final int result) {
        ServiceLocator.get(ServiceRegistry.class).getNotifier(IMClient.ConnectionStatusListener.class)
                .forEach(new CollectionUtils.Visitor<IMClient.ConnectionStatusListener>() {
            @Override
            public boolean visit(IMClient.ConnectionStatusListener statusListener) {
                statusListener.onAuthError(result);
                return false;
            }
        });
        ServiceLocator.get(ServiceRegistry.class).getNotifier(IMClient.ConnectionListener.class)
                .forEach(new CollectionUtils.Visitor<IMClient.ConnectionListener>() {
            @Override
            public boolean visit(IMClient.ConnectionListener cb) {
                cb.onAuthError(result);
                return false;
            }
        });
    }

    /**
     * Replays the success path from the stored session without a new login request, and only while
     * the login manager reports a connection; otherwise it does nothing.
     */
    public void relogin() {
        if (loginManager.isConnected()) {
            onLoginSuccess(LoginSession.getInstance().getUid(), LoginSession.getInstance().getToken(),
                    LoginSession.getInstance().getSessionId(), LoginSession.getInstance().getTicket());
        }
    }

    /**
     * setUid comes first, so a user switch resets shared state before preferences, upload
     * credentials and the file proxy are set for the new uid. The database open is asynchronous:
     * services start and listeners hear CONNECTED only from its success callback. On failure the
     * callback only logs, so services stay unstarted and no connected event is sent. The analyser
     * is enabled as soon as the open is requested.
     */
    private void onLoginSuccess(final long uid, final String token, final String sessionId, final String ticket) {
        setUid(uid);
        IMSharedPreference.getInstance().init(IMClient.getInstance().getContext(), uid, IMClient.getInstance().getAppId());
        UploadManager.getInstance().setUidAndToken(uid, LoginSession.getInstance().getSessionId(),
                LoginSession.getInstance().getAuthKey(), token);
        FileProxy.getInstance().refresh();
        DBProxy.getInstance().open(uid, false, new Callback() {
            @Override
            public void onSuccess(Object o) {
                // The callback's result is read as the Boolean corporation flag for
                // handleLoginResult.
                handleOpenResult((Boolean) o);
            }

            public void handleOpenResult(Boolean corporation) {
                handleLoginResult(corporation, uid);
                onConnected(uid, token, sessionId, ticket);
            }

            @Override
            public void onFailure(int code, String err) {
                IMLog.logError("zxc onLoginRes, open failure, err = " + err);
            }
        });

        NetworkAnalyser.getInstance().enable();
    }

    /**
     * Each listener gets onConnected and then onStatusChanged(CONNECTED); status listeners receive
     * only the uid and token, not the session id or ticket.
     */
    private void onConnected(final long uid, final String token, final String sessionId, final String ticket) {
        ServiceLocator.get(ServiceRegistry.class).getNotifier(IMClient.ConnectionStatusListener.class)
                .forEach(new CollectionUtils.Visitor<IMClient.ConnectionStatusListener>() {
            @Override
            public boolean visit(IMClient.ConnectionStatusListener callback) {
                callback.onConnected(uid, token);
                callback.onStatusChanged(ConnectionStatus.CONNECTED);
                return false;
            }
        });
        ServiceLocator.get(ServiceRegistry.class).getNotifier(IMClient.ConnectionListener.class)
                .forEach(new CollectionUtils.Visitor<IMClient.ConnectionListener>() {
            @Override
            public boolean visit(IMClient.ConnectionListener callback) {
                callback.onConnected(uid, token, sessionId, ticket);
                callback.onStatusChanged(ConnectionStatus.CONNECTED);
                return false;
            }
        });
    }

    /**
     * The compare and swap happens under the lock, but listeners are notified after it is
     * released, so no callback runs while statusLock is held.
     */
    private void setStatus(final ConnectionStatus newStatus) {
        synchronized (statusLock) {
            if (status == newStatus) {
                return;
            } else if (newStatus == ConnectionStatus.CONNECTED){
                status = newStatus;
                return;
            } else {
                status = newStatus;
            }
        }

        ServiceLocator.get(ServiceRegistry.class).getNotifier(IMClient.ConnectionStatusListener.class)
                .forEach(new CollectionUtils.Visitor<IMClient.ConnectionStatusListener>() {
            @Override
            public boolean visit(IMClient.ConnectionStatusListener listener) {
                listener.onStatusChanged(newStatus);
                return false;
            }
        });
        ServiceLocator.get(ServiceRegistry.class).getNotifier(IMClient.ConnectionListener.class)
                .forEach(new CollectionUtils.Visitor<IMClient.ConnectionListener>() {
            @Override
            public boolean visit(IMClient.ConnectionListener cb) {
                cb.onStatusChanged(newStatus);
                return false;
            }
        });
    }

    /**
     * Maps connect codes to statuses. For example, -5 and 1 to 3 give CONNECTING, 4 gives
     * CONNECTED, and an unlisted code such as 5 gives null.
     */
    private ConnectionStatus statusFromCode(int connectCode) {
        ConnectionStatus result = null;
        switch (connectCode) {
            // 断线
            case -1:
            case 0:
            case -6:
                result = ConnectionStatus.DISCONNECTED;
                break;
            // 正在链接
            case -5:
            case 1:
            case 2:
            case 3:
                result = ConnectionStatus.CONNECTING;
                break;
            // 登陆失败
            case -4:
                result = ConnectionStatus.AUTH_FAILURE;
                break;
            // 登出
            case -3:
                result = ConnectionStatus.LOGOFF;
                break;
            // 踢下线
            case -2:
                result = ConnectionStatus.KICKOFF;
                break;
            // 连接成功
            case 4:
                result = ConnectionStatus.CONNECTED;
                break;
            default:
                break;
        }
        return result;
    }

    private void handleLoginResult(Boolean corporation, long uid) {
        // A zero uid skips all user setup, including the data clear and the service start.
        if (uid == 0) return;
        UserDataClearManager.getInstance().clearUserDataIfChanged();

        // Users who are not in corporation mode load their user info and prepare the message
        // processor before services are started.
        if (!corporation) {
            IMClient.getInstance().getUserInfoManager().load(uid);
            IMClient.getInstance().getMessageProcessor().prepare();
        }
        updateServices(uid);
        initServices();
    }

    private void initServices() {
        IMClient.getInstance().getConfigManager().start();
        IMClient.getInstance().getMessageProcessor().start();
        IMClient.getInstance().getMessageProcessor().resumePending();
        FileTaskManager.getInstance().resumeTasks();
    }

    private void updateServices(long uid) {
        boolean isCorporation;
        // The result is the config check OR the session flag; for example, config false with
        // session true still gives true.
        if (IMClient.getInstance().getConfigManager().isCorporation(uid, LoginSession.getInstance().isCorporation(), 0)) {
            isCorporation = true;
        } else {
            isCorporation = LoginSession.getInstance().isCorporation();
        }
        IMClient.getInstance().getConfigManager().setCorporation(isCorporation, false);
        IMClient.getInstance().getMessageProcessor().setUser(uid, isCorporation);
    }

    private void setUid(long uid) {
        resetOnUserSwitch(uid);
        // A zero uid keeps the previous id, so IMClient is given the stored uid again rather than
        // zero; for example, stored 42 with uid 0 stays 42.
        userId = uid == 0 ? userId : uid;
        IMClient.getInstance().setUid(userId);
    }

    private void resetOnUserSwitch(long uid) {
        // Resets only when both ids are non-zero and differ, so the first login (stored 0) or a
        // zero uid resets nothing.
        if (userId != 0 && uid != 0 && userId != uid) {
            CacheManager.getInstance().clear();
            IMClient.getInstance().getMessageProcessor().reset();
            IMClient.getInstance().getConfigManager().reset();
            IMClient.getInstance().getUserInfoManager().reset();
            // Runs after the named managers have been reset individually.
            ServiceLocator.resetAll();
        }
    }

    private void onCloseOtherClientAck(byte[] data) {
        IMLog.logInfo("ConnectionManager::onCloseOtherClientAck res");
    }
}
