/*
 * Answers a webview query for the current network type, taking the name from NetworkUtil for the
 * bridge's Activity and returning it in a status-0 reply marked with code 10.
 */
package com.meituan.android.mtnb.network;

import com.meituan.android.interfaces.JsNativeBridge;
import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractWebviewCodeCommand;

/**
 * 获取网络类型
 */
public class GetNetworkTypeCommand extends JsAbstractWebviewCodeCommand {

    @Override
    protected Object onExecute(CommandResponse message) {
        JsNativeBridge jsBridge = getJsBridge();
        NetworkResponse networkResponse = new NetworkResponse();
        // Without a bridge the reply still reports status 0 and "ok", but data stays null.
        if (jsBridge != null) {
            networkResponse.data = new NetworkData();
            networkResponse.data.networkType = NetworkUtil.getNetworkTypeName(jsBridge.getActivity());
        }

        networkResponse.message = "ok";
        message.setCode(10);
        networkResponse.status = 0;
        return networkResponse;
    }

    class NetworkResponse {
        int status;
        String message;
        NetworkData data;
    }

    class NetworkData {
        String networkType;
    }
}
