package com.meituan.android.mtnb.basicBusiness.webview;

import com.google.gson.Gson;
import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractNativeCommand;

public class SetTitleCommand extends JsAbstractNativeCommand {

    @Override
    protected Object onExecute(CommandResponse message) {
        SetTitleData setTitleData = null;
        try {
            setTitleData = new Gson().fromJson(this.message.getArgs(), SetTitleData.class);
        } catch (Exception e) {
        }

        // Stays 11 if the payload did not parse; otherwise overwritten by 10.
        message.setCode(11);
        if (setTitleData == null) {
            return null;
        }

        message.setCode(10);
        // Requires a parsed payload: if parsing failed or the payload was empty, setTitleData is
        // null and the method has already returned above.
        message.setId(setTitleData.getHandlerId());

        return setTitleData;
    }

    public static class SetTitleData {

        String title;
        String handlerId;

        public String getTitle() {
            return title;
        }

        public String getHandlerId() {
            return handlerId;
        }
    }
}
