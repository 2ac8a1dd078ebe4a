/*
 * Passes share requests from scripts to the ShareManager singleton on the UI thread and returns
 * the outcome through the callback as an object with type, status and errorString. share and
 * directShare send the same five payload fields. They differ in the fixed boolean passed to
 * ShareManager and in how the capture flag is chosen, since share may also bind a capture provider
 * on the host fragment first.
 */
package com.dianping.picassomodule.module;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.JsCallback;
import com.dianping.picassocontroller.vc.HostContext;
import com.dianping.picassocontroller.vc.UiThreadHost;
import com.dianping.picassomodule.protocols.PicassoModuleHostInterface;
import com.dianping.picassomodule.utils.PMConstant;
import com.dianping.picassomodule.utils.ShareListener;
import com.dianping.picassomodule.utils.ShareManager;
import com.dianping.portal.feature.CaptureProvider;

import org.json.JSONException;
import org.json.JSONObject;

@PCSBModule(name = "moduleShare", enabled = true)
public class PMShareModule {

    @PCSBMethod
    public void share(HostContext hostContext, final JSONObject jsonObject, final JsCallback callback) {
        final HostContext host = hostContext;
        ((UiThreadHost) hostContext).postOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Capture is requested only when the host implements PicassoModuleHostInterface
                // and animated is true; every other host passes false.
                boolean isNeedCapture = false;
                if (host instanceof PicassoModuleHostInterface) {
                    HoloAgent agent = ((PicassoModuleHostInterface) host).getHoloAgent();
                    boolean isAnimated = jsonObject.optBoolean("animated");
                    isNeedCapture = isAnimated;
                    // The provider is bound only when the agent exists and its fragment is a
                    // CaptureProvider, yet isNeedCapture stays true even when that test fails.
                    if (agent != null && isAnimated && agent.getHostFragment() instanceof CaptureProvider) {
                        CaptureProvider provider = (CaptureProvider) agent.getHostFragment();
                        provider.bindCaptureProvider();
                    }
                }
                // Through optInt and optString, missing numeric fields become 0 and missing text
                // fields become empty strings.
                ShareManager.getInstance().share(host.getContext(), jsonObject.optInt("type"),
                        jsonObject.optString("title"), jsonObject.optString("desc"),
                        jsonObject.optString("url"), jsonObject.optString("image"), false, isNeedCapture, new ShareListener() {
                            @Override
                            public void onShare(int type, PMConstant.ShareResultStatus status, String errorString) {
                                JSONObject obj = new JSONObject();
                                try {
                                    obj.put("type", type);
                                    // The status goes out as the enum ordinal, so reordering the
                                    // constants of ShareResultStatus changes the numbers scripts
                                    // see.
                                    obj.put("status", status.ordinal());
                                    obj.put("errorString", errorString);
                                    callback.sendComplete(obj);
                                } catch (JSONException e) {
                                }
                            }
                        });
            }
        });
    }

    @PCSBMethod
    public void directShare(HostContext hostContext, final JSONObject jsonObject, final JsCallback callback) {
        final HostContext host = hostContext;
        ((UiThreadHost) hostContext).postOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Here animated is forwarded as the capture flag unchanged, with no host check and
                // no provider binding.
                ShareManager.getInstance().share(host.getContext(), jsonObject.optInt("type"),
                        jsonObject.optString("title"), jsonObject.optString("desc"),
                        jsonObject.optString("url"), jsonObject.optString("image"), true, jsonObject.optBoolean("animated"), new ShareListener() {
                            @Override
                            public void onShare(int type, PMConstant.ShareResultStatus status, String errorString) {
                                JSONObject obj = new JSONObject();
                                try {
                                    obj.put("type", type);
                                    obj.put("status", status.ordinal());
                                    obj.put("errorString", errorString);
                                    callback.sendComplete(obj);
                                } catch (JSONException e) {
                                }
                            }
                        });
            }
        });
    }

}
