/*
 * Exposes SharkPush subscriptions to JS as the sharkPush bridge module. start registers a handler
 * for one command and returns the SharkPush request id. Payloads received for that command go back
 * through the callback's sendAction as UTF-8 text, and errors go back through sendFail. JS passes
 * the id to stop to unregister. isReady checks SharkPush readiness on the UI thread and asks it to
 * prepare when it is not ready.
 */
package com.dianping.picassocommonmodules;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.support.annotation.Keep;
import android.util.Log;

import com.dianping.jscore.Value;
import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.annotation.PCSModel;
import com.dianping.picassocontroller.bridge.JsCallback;
import com.dianping.picassocontroller.vc.HostContext;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.dianping.sharkpush.SharkPush;
import com.dianping.sharkpush.SharkPushHandler;

import org.json.JSONObject;

import java.nio.charset.Charset;

@PCSBModule(name = "sharkPush")
@Keep
public class SharkPushModule {
    private static final String TAG = "SharkPushModule";

    @PCSModel
    @Keep
    public static class CommandArgument {
        public String cmd;
    }

    @PCSBMethod(name = "start")
    public int start(HostContext host, final CommandArgument argument, final JsCallback callback) {
        // 0 is returned when registration throws, after the error has been sent to JS.
        int requestId = 0;
        try {
            requestId = SharkPush.register(argument.cmd, false, true, new SharkPushHandler.Callback() {
                @Override
                public void onReceive(String command, byte[] data) {
                    Log.e(TAG, "shark push receive message from command:" + command);
                    // Only payloads whose command equals argument.cmd are forwarded; any others
                    // are ignored.
                    if (argument.cmd.equals(command)) {
                        // The payload bytes are decoded as UTF-8 and sent under the key data, so
                        // the bytes of hi arrive as {"data":"hi"}.
                        String str = new String(data, Charset.forName("UTF-8"));
                        JSONObject ret = new JSONBuilder()
                                .put("data", str)
                                .toJSONObject();
                        callback.sendAction(ret);
                    }
                }

                @Override
                public void onError(String command, int errCode, String errMsg) {
                    Log.e(TAG, "shark push command:" + command + " throws error code:" + errCode + "  errorMsg:" + errMsg);
                    JSONObject ret = new JSONBuilder()
                            .put("errMsg", errMsg)
                            .put("errCode", errCode)
                            .toJSONObject();
                    // Errors reach JS through sendFail with errMsg and the numeric errCode.
                    callback.sendFail(ret);
                }
            });
            // When the host context is a LifecycleOwner, the registration is dropped on its ON_DESTROY.
            // Otherwise only stop drops it.
            if (host.getContext() instanceof LifecycleOwner) {
                // The id is copied into a final local so the anonymous observer can capture it.
                final int finalRequestId = requestId;
                ((LifecycleOwner) host.getContext()).getLifecycle().addObserver(new LifecycleObserver() {
                    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                    void onDestroy() {
                        SharkPush.unregister(finalRequestId);
                    }
                });
            }
        } catch (Exception ex) {
            // Here errCode carries the exception's message string, not a number.
            JSONObject errRet = new JSONBuilder()
                    .put("errCode", ex.getLocalizedMessage())
                    .toJSONObject();
            callback.sendFail(errRet);
            requestId = 0;
        }

        return requestId;
    }

    @PCSModel
    @Keep
    public static class RequestIdArgument {
        public int requestId;
    }

    @PCSBMethod(name = "stop")
    public void stop(HostContext host, final RequestIdArgument argument, final JsCallback callback) {
        // Completion is sent whether or not the id was registered.
        SharkPush.unregister(argument.requestId);
        callback.sendComplete(null);
    }

    @PCSBMethod(name = "isReady")
    public void isReady(HostContext host, Value data, final com.dianping.picassocontroller.bridge.JsCallback callback) {
        // Only a PicassoHost gets an answer; for any other host nothing is posted and the callback
        // is never called.
        if (host instanceof PicassoHost) {
            ((PicassoHost) host).postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (SharkPush.isReady()) {
                        // not pass args back
                        callback.sendComplete(null);
                    } else {
                        // prepare is requested, but this reply is still a failure, so readiness is
                        // reported only by a later isReady call.
                        SharkPush.prepare();
                        String errMsg = "SharkPush is not ready yet";
                        final JSONObject ret = new JSONBuilder()
                                .put("errMsg", errMsg)
                                .toJSONObject();
                        callback.sendFail(ret);
                    }
                }
            });
        }
    }
}
