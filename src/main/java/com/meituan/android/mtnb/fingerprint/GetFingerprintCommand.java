/*
 * Answers the web page's fingerprint request at once. onExecute builds a FingerprintResponse and
 * asks the bridge's Activity for the fingerprint when it implements OnGetFingerprintListener.
 * Otherwise it falls back to the listener registered on the JsBridge, then returns the response
 * object with code 10.
 */
package com.meituan.android.mtnb.fingerprint;

import android.app.Activity;

import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractWebviewCodeCommand;
import com.meituan.android.mtnb.JsBridge;

public class GetFingerprintCommand extends JsAbstractWebviewCodeCommand {

    @Override
    protected Object onExecute(CommandResponse jsResult) {

        // 获取Activity
        Activity obj = getJsBridge() != null ? getJsBridge().getActivity() : null;

        FingerprintResponse response = new FingerprintResponse();
        // Status 0 and "ok" are set before any lookup, so they stay even when neither source
        // exists and data is left null.
        response.status = 0;
        response.message = "ok";
        FingerprintData data = new FingerprintData();

        // 如果Activity实现了OnGetFingerprintListener接口则直接获取Fingerprint赋值
        // 返回
        if (obj != null && obj instanceof OnGetFingerprintListener) {
            data.fingerprint = ((OnGetFingerprintListener) obj).onGetFingerprint();
            response.data = data;

        } else {
            // Reached also when the Activity is null, since that fails the check above.
            JsBridge bridge = getJsBridge();

            // 如果getJsBridge()不为空则检测是否有实现了OnGetFingerprintListener接口的Listener
            if (bridge != null) {
                OnGetFingerprintListener listener = bridge.getFinterprintListener();

                // 如果JsBridge里有OnGetFingerprintListener,则也执行onGetFingerprint()方法
                if (listener != null) {
                    data.fingerprint = listener.onGetFingerprint();
                    response.data = data;
                }
            }
        }

        // Set on every path, including when no fingerprint was found.
        jsResult.setCode(10);
        return response;
    }

    class FingerprintResponse {
        int status;
        String message;
        FingerprintData data;
    }

    class FingerprintData {
        String fingerprint;
    }
}
