/*
 * Keeps the logged-in user's corp binding (id and name) in shared preferences under per-uid keys,
 * and mirrors the id into LoginManager when the uid is the current one. The corp id can change at
 * login through updateCorp, or later through pushed bind and unbind packets routed by dispatch. On
 * a change, the handlers close the connection for the corp id held before the change, persist the
 * new info with saveCorp and tell every registered listener. The listener set is guarded by this
 * object's monitor and copied before callbacks run.
 */
package com.sankuai.xm.im.corp;

import android.content.SharedPreferences;

import com.sankuai.xm.base.BaseManager;
import com.sankuai.xm.base.proto.protosingal.PCorpBindFinish;
import com.sankuai.xm.base.proto.protosingal.PCorpUnbindFinish;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.cache.DBProxy;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.login.LoginManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CorpPlugin {
    public interface CorpListener {

        /**
         * 租户信息变化通知
         *
         * @param uid          用户id
         * @param oldCorpInfo  旧的corp信息
         * @param newCorpInfo  新的corp信息
         * @param isLoginCheck 登录检查
         */
        void onCorpChanged(long uid, CorpInfo oldCorpInfo, CorpInfo newCorpInfo, boolean isLoginCheck);
    }

    /**
     * Guarded by this; a HashSet, so adding the same listener twice registers it once and it is
     * notified once.
     */
    private Set<CorpListener> listeners = null;

    public CorpPlugin() {
        listeners = new HashSet<>();
    }

    public synchronized void addListener(CorpListener listener) {
        listeners.add(listener);
    }

    /**
     * 租户信息初始化
     *
     * @param uid     用户id
     * @param cropJs 租户信息 json串
     */
    public void updateCorp(long uid, String cropJs) {
        // The stored info is compared by id only; when the id changes, the corp name is saved as
        // an empty string.
        final int newCorpId = CorpUtils.parseCorpId(cropJs);
        if (CorpUtils.isCorpChanged(uid, newCorpId)) {
            // On a corp change, the uid's cached data and the open connection are dropped before
            // anything else, so nothing from the old corp is carried over.
            DBProxy.getInstance().clearData(uid, true, null);
            IMClient.getInstance().closeConnection(CorpIdHolder.getCorpId());
            CorpInfo oldCorpInfo = loadCorp(uid);
            CorpInfo newCorpInfo = CorpInfo.create(newCorpId, "");
            // Listeners are notified before saveCorp runs, so during the callback the preferences
            // and LoginManager still hold the old corp; the flag true marks this as the login-time
            // path.
            notifyCorpChanged(uid, oldCorpInfo, newCorpInfo, true);
            saveCorp(uid, newCorpInfo);
        } else {
            // No change was detected, so an id is written only when none is stored yet (missing
            // key or NO_BIND_CORP_ID); an existing entry and its name are left untouched.
            if (BaseManager.getSharedPreferences().getInt("CORP_ID_KEY_" + uid, CorpInfo.NO_BIND_CORP_ID) == CorpInfo.NO_BIND_CORP_ID) {
                saveCorp(uid, CorpInfo.create(newCorpId, ""));
            }
        }
    }

    /**
     * 处理推送的租户消息
     * 若有变更则处理
     *
     * @param uri  协议id
     * @param data 协议内容
     */
    public boolean dispatch(int uri, byte[] data) {
        // True tells the caller that the packet was a corp packet handled here; any other uri
        // returns false and is not processed.
        boolean autoAck = true;
        switch (uri) {
            // 租户绑定完成
            case 52494436:
                onBindCorp(data);
                break;
            // 租户解绑完成
            case 52494437:
                onUnbindCorp(data);
                break;
            default:
                autoAck = false;
                break;
        }

        return autoAck;
    }

    /**
     * 处理推送的租户绑定消息
     *
     * @param data decode 租户绑定消息体
     */
    private void onBindCorp(byte[] data) {
        PCorpBindFinish corpBindFinish = new PCorpBindFinish();
        corpBindFinish.decode(data);
        long uid = corpBindFinish.getUid();
        int newCorpCid = corpBindFinish.getCid();
        String cname = corpBindFinish.getCname();

        IMLog.logInfo("CorpPlugin::onBindCorp => uid: " + uid + "  newCorpCid: " + newCorpCid + " cname: " + cname);

        // Packets addressed to any uid other than the logged-in one are logged and dropped without
        // touching storage.
        if (uid != LoginManager.getInstance().getUid()) {
            IMLog.logError("CorpPlugin::onBindCorp => bind corp, uid is not current uid");
            return;
        }

        CorpInfo oldCorpInfo = loadCorp(uid);
        CorpInfo newCorpInfo = CorpInfo.create(newCorpCid, cname);
        // A repeated bind packet carrying the same info as the stored one is ignored, so the
        // connection is not closed twice.
        if (newCorpInfo.equals(oldCorpInfo)) {
            IMLog.logWarn("CorpPlugin::onBindCorp => same corp bind packet,uid: " + uid + "  newCorpCid: " + newCorpCid);
            return;
        }

        // The corp id used to close the connection is read before saveCorp, which updates
        // LoginManager's corp id.
        IMClient.getInstance().closeConnection(CorpIdHolder.getCorpId());
        IMClient.getInstance().closeSession(0, (short) -1);
        saveCorp(uid, newCorpInfo);
        notifyCorpChanged(uid, oldCorpInfo, newCorpInfo, false);
    }

    /**
     * 处理推送的租户解绑消息
     *
     * @param data decode 租户解绑消息体
     */
    private void onUnbindCorp(byte[] data) {
        PCorpUnbindFinish corpUnbindFinish = new PCorpUnbindFinish();
        corpUnbindFinish.decode(data);
        long uid = corpUnbindFinish.getUid();
        int lastCorpCid = corpUnbindFinish.getCid();
        String cname = corpUnbindFinish.getCname();

        IMLog.logInfo("CorpPlugin::onUnbindCorp => uid: " + uid + " lastCorpCid: " + lastCorpCid + " cname: " + cname);

        if (uid != LoginManager.getInstance().getUid()) {
            IMLog.logError("CorpPlugin::onUnbindCorp => bind corp, uid is not current uid");
            return;
        }

        // The old info comes from the packet rather than from storage, and there is no duplicate
        // check here, so every unbind for the current uid closes the connection and notifies
        // listeners.
        CorpInfo oldCorpInfo = CorpInfo.create(lastCorpCid, cname);
        // After an unbind, the stored corp id becomes 0 and the name becomes empty.
        CorpInfo newCorpInfo = CorpInfo.create(0,"");
        IMClient.getInstance().closeConnection(CorpIdHolder.getCorpId());
        IMClient.getInstance().closeSession(0, (short) 0);
        saveCorp(uid, newCorpInfo);
        notifyCorpChanged(uid, oldCorpInfo, newCorpInfo, false);
    }

    /**
     * 保存用户的租户信息
     *
     * @param uid      用户id
     * @param corpInfo 租户信息
     */
    private void saveCorp(long uid, CorpInfo corpInfo) {
        IMLog.logInfo("CorpPlugin::setCorporation => uid: " + uid + " cid: " + corpInfo.getCorpId());
        // LoginManager is updated only for the logged-in uid, but the preferences are written for
        // any uid.
        if (uid == LoginManager.getInstance().getUid()) {
            LoginManager.getInstance().setCorpId(corpInfo.getCorpId());
        } else {
            IMLog.logError("CorpPlugin::setCorporation => current SDK uid and uid is not equal.");
        }
        SharedPreferences.Editor editor = BaseManager.getSharedPreferences().edit();
        editor.putInt("CORP_ID_KEY_" + uid, corpInfo.getCorpId());
        editor.putString("CORP_NAME_KEY_" + uid, corpInfo.getCorpName());
        BaseManager.applyEditor(editor);
    }

    /**
     * 读取设备保存的租户信息
     * @return 租户信息
     */
    private CorpInfo loadCorp(long uid) {
        // When nothing is stored for the uid, this yields id 0 and an empty name.
        return CorpInfo.create(
                BaseManager.getSharedPreferences().getInt("CORP_ID_KEY_" + uid, 0),
                BaseManager.getSharedPreferences().getString("CORP_NAME_KEY_" + uid, ""));
    }

    /**
     * 通知租户变化
     *
     * @param uid            用户id
     * @param oldCorpInfo    旧的corp信息
     * @param newCorpInfo    新的corp信息
     * @param isLoginCheck   登录检查
     */
    private void notifyCorpChanged(long uid, CorpInfo oldCorpInfo, CorpInfo newCorpInfo, boolean isLoginCheck) {
        // The listeners are copied under the lock and called outside it, so a callback that calls
        // addListener neither blocks nor alters the set being iterated.
        List<CorpListener> temp = new ArrayList<>();
        synchronized (this) {
            temp.addAll(listeners);
        }

        for (CorpListener l : temp) {
            l.onCorpChanged(uid, oldCorpInfo, newCorpInfo, isLoginCheck);
        }
    }
}
