package com.meituan.android.mtnb.account;

import android.app.Activity;

import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractWebviewCodeCommand;
import com.meituan.android.mtnb.JsBridge;

/**
 * getUserInfo: the logged-in user {id, name, token} from the Activity or the bridge's listener;
 * status 1 when nobody is logged in.
 */
public class GetUserInfoCommand extends JsAbstractWebviewCodeCommand {

    @Override
    protected Object onExecute(CommandResponse message) {
        JsBridge bridge = getJsBridge();
        UserInfoListener listener = null;
        if (bridge != null) {
            Activity activity = bridge.getActivity();
            listener = activity instanceof UserInfoListener ? (UserInfoListener) activity : bridge.getUserInfoListener();
        }
        AbstractLoginCommand.LoginResponse response = new AbstractLoginCommand.LoginResponse();
        response.setData(listener == null ? null : listener.getUserInfo());
        response.setStatus(response.getData() != null ? 0 : 1);
        response.setMessage(response.getData() != null ? "ok" : "not login");
        message.setCode(10);
        return response;
    }

    public interface UserInfoListener {
        AbstractLoginCommand.UserInfoResponse getUserInfo();
    }
}
