package com.sankuai.xm.imui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sankuai.xm.base.InitParams;
import com.sankuai.xm.base.init.InitManager;
import com.sankuai.xm.base.init.InitModule;
import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.connection.ConnectionStatus;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.vcard.VCard;
import com.sankuai.xm.imui.controller.db.PersonalDBProxy;
import com.sankuai.xm.imui.controller.vcard.VCardQuery;
import com.sankuai.xm.imui.listener.IMClientListenerImpl;
import com.sankuai.xm.imui.session.SessionActivity;
import com.sankuai.xm.imui.session.SessionProvider;
import com.sankuai.xm.imui.session.entity.SessionParams;
import com.sankuai.xm.integration.ProxyManager;

/**
 * The IM UI kit: set up once with the IM client's config (the client first, then the kit's own
 * module: the listeners that feed the screens and the host's proxies), log in and out, open the chat screen of a
 * session and look cards up. Each user who logs in gets the kit's personal database.
 */
public class IMUIKit extends InitModule<IMClient.InitConfig> {
    public static final int ERR_NOT_INITIALIZED = 10001;
    public static final int ERR_INVALID_ARGS = 10011;
    private static final IMUIKit INSTANCE = new IMUIKit();

    private final IMClientListenerImpl clientListener = new IMClientListenerImpl();
    private volatile boolean initialized;
    private volatile Context context;
    private volatile String passport;
    private volatile long dbUid;

    public static IMUIKit getInstance() {
        return INSTANCE;
    }

    private IMUIKit() {
    }

    @Override
    public String getName() {
        return "imui";
    }

    @Override
    public void init(IMClient.InitConfig config) {
        IMClient.getInstance().init(config);
        super.init(config);
        InitManager.getInstance().init(this);
    }

    @Override
    protected void onSyncInit(IMClient.InitConfig config) {
        context = IMClient.getInstance().getContext();
        InitParams params = new InitParams();
        params.context = context;
        params.networkSetting = config.networkSetting;
        ProxyManager.init(params);
        IMClient.getInstance().addReceiveMessageListener((short) -1, clientListener);
        IMClient.getInstance().addSessionChangeListener((short) -1, clientListener);
        IMClient.getInstance().addConnectListener(new UserSwitch());
        initialized = true;
    }

    @Override
    protected void onAsyncInit(IMClient.InitConfig config) {
    }

    public boolean isInitialized() {
        return initialized;
    }

    public String getPassport() {
        return passport;
    }

    /**
     * Logs the passport in with its password on the IM long connection.
     */
    public void login(String passport, String password) {
        if (!initialized) {
            return;
        }
        this.passport = passport;
        IMClient.getInstance().connect(passport, password);
    }

    /**
     * Logs the user out.
     */
    public void release() {
        if (!initialized) {
            return;
        }
        passport = null;
        IMClient.getInstance().logout(0);
    }

    /**
     * Opens the chat screen of the session (built by provider, the default screen when null);
     * 0, or why it can't open.
     */
    public int openSession(Context context, SessionId sessionId, SessionProvider provider, SessionParams params) {
        if (!initialized) {
            return ERR_NOT_INITIALIZED;
        }
        if (context == null || sessionId == null) {
            return ERR_INVALID_ARGS;
        }
        SessionCenter.getInstance().setCurrentSession(sessionId);
        SessionCenter.getInstance().setSessionProvider(provider);
        Intent intent = SessionActivity.createIntent(context, sessionId, params != null ? params : new SessionParams());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return 0;
    }

    public void queryVCard(VCardQuery query, Callback<VCard> callback) {
        IMClient.getInstance().queryVCard(query.getUid(), (short) query.getBizType(), callback);
    }

    /**
     * Opens the personal database of each user who logs in.
     */
    private class UserSwitch implements IMClient.ConnectListener {
        @Override
        public void onConnected(long uid, String token, String sessionId, String ticket) {
            if (uid > 0 && uid != dbUid) {
                dbUid = uid;
                PersonalDBProxy.getInstance().init(context, uid);
            }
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
}
