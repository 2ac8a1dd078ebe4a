/*
 * Acts as a single entry point that forwards client setup, configuration, login, session opening,
 * token updates and contact-card lookups to IMUIKit and IMClient. initClient packs its arguments
 * into an IMClient.InitConfig, initialises IMUIKit with it, and registers IMUIKit with
 * InitManager. Card lookups adapt the VCard callback into a UIInfo callback through
 * VCardConverter.
 */
package com.sankuai.xm.ui;

import android.content.Context;
import android.support.annotation.NonNull;

import com.sankuai.xm.base.init.InitManager;
import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.config.ConfigKey;
import com.sankuai.xm.im.config.ConfigValue;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.vcard.VCard;
import com.sankuai.xm.imui.IMUIKit;
import com.sankuai.xm.imui.common.util.IMUILog;
import com.sankuai.xm.imui.controller.vcard.VCardQuery;
import com.sankuai.xm.imui.session.SessionProvider;
import com.sankuai.xm.imui.session.entity.SessionParams;
import com.sankuai.xm.network.setting.NetworkSetting;
import com.sankuai.xm.ui.chatbridge.VCardConverter;
import com.sankuai.xm.ui.entity.UIInfo;

import java.util.Map;

public class ImUiManager {

    private static ImUiManager instance = null;

    private ImUiManager() {
    }

    /**
     * The second null check inside the lock keeps two threads that both passed the first check
     * from creating two instances.
     */
    public static ImUiManager getInstance() {
        if (instance == null) {
            synchronized (ImUiManager.class) {
                if (instance == null) {
                    instance = new ImUiManager();
                }
            }
        }
        return instance;
    }

    public void initClient(Context context, short appId, short serverSdkAppId, String appType, NetworkSetting networkSetting) {
        IMClient.InitConfig networkConfig = new IMClient.InitConfig();
        networkConfig.context = context;
        networkConfig.appId = appId;
        networkConfig.serverSdkAppId = serverSdkAppId;
        networkConfig.appType = appType;
        networkConfig.networkSetting = networkSetting;

        IMUIKit.getInstance().init(networkConfig);
        InitManager.getInstance().register(IMUIKit.getInstance());
    }

    public void setConfigMap(Map<ConfigKey, ConfigValue> imConfigMap) {
        IMClient.getInstance().setConfigMap(imConfigMap);
    }

    public void login(String userId, String serviceToken) {
        IMUIKit.getInstance().login(userId, serviceToken);
    }

    public void release() {
        IMUIKit.getInstance().release();
    }

    public int openSession(Context context, @NonNull SessionId sessionId, SessionProvider sessionProvider, SessionParams params) {
        return IMUIKit.getInstance().openSession(context, sessionId, sessionProvider, params);
    }

    /**
     * When IMClient has no token manager, the token is dropped without error or log.
     */
    public void updateToken(String token) {
        if (IMClient.getInstance().getTokenManager() != null) {
            IMClient.getInstance().getTokenManager().updateToken(token);
        }
    }

    /**
     * Arguments are reordered for VCardQuery.create, which takes uid, bizType and then appId.
     */
    public void getVCard(short appId, long uid, int bizType, Callback<UIInfo> callback) {
        queryVCard(VCardQuery.create(uid, bizType, appId), callback);
    }

    /**
     * Results come back only through the callback, and a null callback gets no result, with only a
     * debug log written.
     */
    public void queryVCard(@NonNull VCardQuery vCardInfo, Callback<UIInfo> callback) {
        IMUIKit.getInstance().queryVCard(vCardInfo, new Callback<VCard>() {
            @Override
            public void onSuccess(VCard data) {
                onVCardResult(data);
            }

            @Override
            public void onFailure(int code, String reason) {
                // The failure code and reason are passed on unchanged, and the log is written
                // whether or not a callback exists.
                if (callback != null) {
                    callback.onFailure(code, reason);
                }
                IMUILog.d("MessageTransferManger=>getVCard=>queryUIInfo=>code:" + code + ", message:" + reason);
            }

            // A null VCard still reaches the callback, as a null UIInfo, because VCardConverter
            // returns null for null input.
            public void onVCardResult(VCard data) {
                if (callback != null) {
                    callback.onSuccess(VCardConverter.convert(data));
                    return;
                }
                // With no callback, only the card name is logged, or an empty string when the card
                // itself is null.
                IMUILog.d("MessageTransferManger=>getVCard=>callback = null, uiinfo:" + (data == null ? "" : data.name));
            }
        });
    }
}
