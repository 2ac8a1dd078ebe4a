/*
 * Carries a code and an optional payload to the debug panel over the event bus. send drops the
 * event unless NVNetwork reports that debug mode is on.
 */
package com.dianping.nvnetwork.debug;

import com.dianping.nvnetwork.NVNetwork;
import com.dianping.nvnetwork.util.EventBus;

/**
 * 给调试面板的事件
 */
public class DebugEvent {
    public DebugEventCode code;

    public Object data;

    private DebugEvent(DebugEventCode code, Object data) {
        this.code = code;
        this.data = data;
    }

    public static void send(DebugEventCode code) {
        send(code, null);
    }

    public static void send(DebugEventCode code, Object data) {
        if (NVNetwork.isDebug()) {
            EventBus.getInstance().post(new DebugEvent(code, data));
        }
    }
}
