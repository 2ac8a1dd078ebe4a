/*
 * Lets a Picasso script, through the moduleLogin bridge, make sure the user is logged in. login
 * runs on the UI thread. If the HoloAgent reports a login, it completes at once. Otherwise it asks
 * the host to open login and registers a WhiteBoard handler for the qm_login message. That handler
 * turns a Boolean message into a completion or a failure, then posts removal of its own
 * registration.
 */
package com.dianping.picassomodule.module;

import android.os.Handler;
import android.text.TextUtils;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.WhiteBoard;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.JsCallback;
import com.dianping.picassocontroller.vc.HostContext;
import com.dianping.picassocontroller.vc.UiHostContext;
import com.dianping.picassomodule.protocols.PicassoModuleHostInterface;

import org.json.JSONObject;

@PCSBModule(a = "moduleLogin", b = true)
public class PMLoginModule {

    /**
     * Holds only the id of the latest registration. The deferred unregister uses the id of its own
     * registration.
     */
    private String handleId;

    @PCSBMethod
    public void login(final HostContext host, JSONObject jsonObject, final JsCallback callback) {
        ((UiHostContext) host).postOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (host instanceof PicassoModuleHostInterface) {
                    final HoloAgent holoAgent = ((PicassoModuleHostInterface) host).getHoloAgent();
                    if (holoAgent != null) {
                        if (holoAgent.isLogined()) {
                            callback.sendComplete(new JSONObject());
                        } else {
                            ((PicassoModuleHostInterface) host).gotoLogin();
                            // The id returned by registerMessageHandler does not yet exist when
                            // the anonymous handler is created. A one-element array captured by
                            // the handler receives the id afterwards. handleId is overwritten by
                            // each later registration and is not used for removal.
                            final String[] ownId = new String[1];
                            ownId[0] = handleId = holoAgent.getWhiteBoard().registerMessageHandler("qm_login", new WhiteBoard.MessageHandler() {
                                @Override
                                public Object handleMessage(Object message) {
                                    // Messages that are not Boolean are ignored and leave the
                                    // handler registered, so it keeps waiting for a Boolean
                                    // result.
                                    if (message instanceof Boolean) {
                                        if ((Boolean) message) {
                                            callback.sendComplete(new JSONObject());
                                        } else {
                                            callback.sendFail(null);
                                        }
                                        // Removal is posted to the main looper. It runs after
                                        // handleMessage returns, not while the WhiteBoard is still
                                        // delivering this message.
                                        new Handler(holoAgent.getHostFragment().getActivity().getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (holoAgent != null && !TextUtils.isEmpty(ownId[0])) {
                                                    holoAgent.getWhiteBoard().removeMessageHandler(ownId[0]);
                                                }
                                            }
                                        });
                                    }
                                    return null;
                                }
                            });
                        }
                    }
                }
            }
        });
    }
}
