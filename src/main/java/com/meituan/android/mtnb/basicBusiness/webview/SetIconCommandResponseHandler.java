/*
 * Turns a result whose code is 10 into title-bar icons for the page. The data is read as a
 * SetIconCommand.IconList and goes to the first handler found: the bridge's activity when it
 * implements SetIconListener, else the icon listener held by the bridge, else a list of
 * TitleBarIcon objects built here and given to the bridge's view listener.
 */
package com.meituan.android.mtnb.basicBusiness.webview;

import com.meituan.android.interfaces.TitleBarIcon;
import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractResponseHandler;
import com.meituan.android.mtnb.JsBridge;

import java.util.ArrayList;

public class SetIconCommandResponseHandler extends JsAbstractResponseHandler {

    public SetIconCommandResponseHandler(JsBridge jsBridge) {
        super(jsBridge);
    }

    @Override
    protected void onHanderResult(CommandResponse message) {
        // Only results whose getCode() is 10 go further; any other value ends here and nothing is passed
        // on to a listener.
        if (message.getCode() != 10) {
            return;
        }
        // When getDataInstance yields null, no handler is called at all.
        SetIconCommand.IconList data = getDataInstance(message.getData(), SetIconCommand.IconList.class);
        if (data != null) {
            // The activity check comes first, so a registered icon listener is not consulted while
            // the activity implements the interface.
            if (jsBridge.getActivity() instanceof SetIconCommand.SetIconListener) {
                ((SetIconCommand.SetIconListener) jsBridge.getActivity()).onSetIcon(data);
            } else {
                SetIconCommand.SetIconListener l = jsBridge.getIconListener();
                if (l != null) {
                    l.onSetIcon(data);
                } else {
                    /**如果业务没有设置setIconListener, 就直接调用setIcon方法*/
                    ArrayList<TitleBarIcon> iconList = new ArrayList<TitleBarIcon>();
                    int size = data.getData().size();
                    for (int i = 0; i < size; i++) {
                        SetIconCommand.IconItem item = data.getData().get(i);
                        TitleBarIcon icon = new TitleBarIcon();
                        // Each icon's getCallback() holds a serialized message carrying the item's handler
                        // id and the text "click " plus the item text.
                        CommandResponse message1 = new CommandResponse();
                        message1.setId(item.getHandlerId());
                        message1.setData("click " + item.getText());
                        icon.setCallback(getDataString(message1));
                        icon.setText(item.getText());
                        iconList.add(icon);
                    }
                    // Called once with the whole list after the loop; an IconList with no items
                    // gives an empty list.
                    jsBridge.getJsViewListener().onSetIcon(iconList);
                }
            }
        }
    }
}
