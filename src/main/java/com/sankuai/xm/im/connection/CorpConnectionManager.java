/*
 * Adds corporation-mode handling on top of the base connection manager through a CorpPlugin
 * created with each instance. The plugin gets the first look at every incoming packet, and it
 * receives the uid and ticket of each successful login before the base class does its normal
 * handling.
 */
package com.sankuai.xm.im.connection;

import com.sankuai.xm.im.corp.CorpPlugin;
import com.sankuai.xm.login.beans.LoginResponse;

/**
 * corp 模式下特有的连接管理
 *
 */
public class CorpConnectionManager extends ConnectionManager {
    private CorpPlugin corpHandler;

    public CorpConnectionManager() {
        corpHandler = new CorpPlugin();
    }

    public void addCorpListener(CorpPlugin.CorpListener listener) {
        corpHandler.addListener(listener);
    }

    @Override
    public void onLoginResult(LoginResponse loginRes) {
        if (loginRes == null) {
            return;
        }
        // The plugin is updated before the base success path runs, so corporation state is in
        // place when the database open and service start begin.
        if (loginRes.getResult() == 0) {
            corpHandler.updateCorp(loginRes.getUid(), loginRes.getTicket());
        }
        super.onLoginResult(loginRes);
    }

    @Override
    public void onReceive(int cmd, byte[] data) {
        // Packets the plugin dispatches stop here and never reach the PacketHandler or the
        // DataReceivers.
        if (corpHandler.dispatch(cmd, data)) {
            return;
        }
        super.onReceive(cmd, data);
    }
}
