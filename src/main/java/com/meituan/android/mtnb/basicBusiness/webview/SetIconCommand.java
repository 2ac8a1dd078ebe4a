package com.meituan.android.mtnb.basicBusiness.webview;

import com.google.gson.Gson;
import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractNativeCommand;

import java.util.List;

/**
 * setIcon {data: [{text, handlerId}]}: the icons of the title bar.
 */
public class SetIconCommand extends JsAbstractNativeCommand {

    @Override
    protected Object onExecute(CommandResponse message) {
        IconList iconList = null;
        try {
            iconList = new Gson().fromJson(this.message.getArgs(), IconList.class);
        } catch (Exception e) {
        }
        if (iconList == null || iconList.getData() == null) {
            message.setCode(11);
            return "icon list null";
        }
        message.setCode(10);
        return iconList;
    }

    public static class IconList {
        List<IconItem> data;

        public List<IconItem> getData() {
            return data;
        }
    }

    public static class IconItem {
        String text;
        String handlerId;

        public String getText() {
            return text;
        }

        public String getHandlerId() {
            return handlerId;
        }
    }

    public interface SetIconListener {
        void onSetIcon(IconList iconList);
    }
}
