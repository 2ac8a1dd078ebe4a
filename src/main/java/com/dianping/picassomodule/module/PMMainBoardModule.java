/*
 * Lets a Picasso script, through the moduleMainBoard bridge, read several values in one call. On
 * the UI thread, get walks the keys array and builds a JSON object with one entry per key. It
 * takes cx from the host's HoloAgent fingerprint and every other key from the MainBoard singleton,
 * then sends that object as the completion.
 */
package com.dianping.picassomodule.module;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.mainboard.MainBoard;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.JsCallback;
import com.dianping.picassocontroller.vc.HostContext;
import com.dianping.picassocontroller.vc.UiHostContext;
import com.dianping.picassomodule.protocols.PicassoModuleHostInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@PCSBModule(a = "moduleMainBoard", b = true)
public class PMMainBoardModule {
    @PCSBMethod
    public void get(final HostContext host, final JSONObject jsonObject, final JsCallback callback) {
        ((UiHostContext) host).postOnUIThread(new Runnable() {
            @Override
            public void run() {
                JSONObject result = new JSONObject();
                try {
                    // optJSONArray returns null when "keys" is missing or not an array. An empty
                    // list is used then, so the callback still gets an empty result.
                    JSONArray jsonArray = jsonObject.optJSONArray("keys");
                    if (jsonArray == null) {
                        jsonArray = new JSONArray();
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String key = jsonArray.optString(i);
                        Object object;
                        // Only cx goes through the host's agent. Without an agent, its value is an
                        // empty string.
                        if ("cx".equals(key)) {
                            final HoloAgent holoAgent = ((PicassoModuleHostInterface) host).getHoloAgent();
                            object = holoAgent != null ? holoAgent.fingerPrint() : "";
                        } else {
                            object = MainBoard.getInstance().get(key);
                        }
                        // In org.json, putting a null value removes the key, so a MainBoard key
                        // with no value is left out of the result. A repeated key keeps its last
                        // value.
                        result.put(key, object);
                    }
                    callback.sendComplete(result);
                } catch (JSONException ignored) {
                }
            }
        });
    }
}
