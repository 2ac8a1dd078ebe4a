/*
 * Saves a key and value sent by the page through PreferenceUtil, using the bridge's activity.
 */
package com.meituan.android.mtnb.storage;

import com.google.gson.Gson;
import com.meituan.android.interfaces.JsNativeBridge;
import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractWebviewCodeCommand;

public final class StoreCommand extends JsAbstractWebviewCodeCommand {
    @Override
    protected Object onExecute(CommandResponse result) {
        Store store = new Gson().fromJson(this.message.getArgs(), Store.class);
        JsNativeBridge bridge = getJsBridge();
        if (store != null && bridge != null) {
            PreferenceUtil.store(bridge.getActivity(), store.key, store.value);
        }
        // Code 10 and "store success" are returned whether or not the save ran, as when the
        // arguments fail to parse or no bridge exists.
        result.setCode(10);
        return "store success";
    }

    class Store {
        String key;
        String value;
    }
}
