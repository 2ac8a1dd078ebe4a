package com.dianping.titans.js.jshandler;

import android.text.TextUtils;

/**
 * subscribe {action}: the page hears each later publish of the action through this call;
 * unsubscribe {action} ends that.
 */
public class SubscribeJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        String action = jsBean().argsJson.optString("action");
        if (TextUtils.isEmpty(action)) {
            jsCallbackErrorMsg("no action");
            return;
        }
        if ("unsubscribe".equals(jsBean().method)) {
            jsHost().unsubscribe(action);
        } else {
            jsHost().subscribe(action, this);
        }
        jsCallback();
    }
}
