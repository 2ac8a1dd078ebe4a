/*
 * Implements the logout command. It parses LogoutData from the call's JSON arguments, passes a
 * Listener and the bridge's Activity to the subclass's doLogout, and immediately returns a status
 * string. The listener later sends a new CommandResponse addressed by the parsed handlerId,
 * carrying LogoutResult as inner data for LogoutResponseHandler and LogoutResponse as the payload.
 * Codes follow the login command: 11 on early exits, 12 once doLogout has been started, 10 on the
 * final reply.
 */
package com.meituan.android.mtnb.account;

import android.app.Activity;

import com.google.gson.Gson;
import com.meituan.android.interfaces.JsNativeBridge;
import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractWebviewCodeCommand;

public abstract class AbstractLogoutCommand extends JsAbstractWebviewCodeCommand {

    LogoutData logoutData ;
    @Override
    protected Object onExecute(CommandResponse message) {
        String returnMessage = "";
        JsNativeBridge jsBridge = getJsBridge();
        message.setCode(11);
        if(jsBridge == null){
            returnMessage = "jsBridge null";
        }else {
            // Reset before parsing so that a malformed argument string leaves null, not the
            // previous call's data.
            logoutData = null;
            try {
                logoutData = new Gson().fromJson(this.message.getArgs(),LogoutData.class);
            }catch (Exception e){}
            if(logoutData == null){
                returnMessage = "logoutData null";
            }else if(jsBridge.getActivity() == null){
                returnMessage = "activity null";
            }else {

                doLogout(new Listener() {
                    @Override
                    public void onLogoutResult(boolean isLogoutOk) {
                        LogoutResult data = new LogoutResult();
                        CommandResponse message = new CommandResponse();
                        LogoutResponse response = new LogoutResponse();
                        message.setId(logoutData.getHandlerId());
                        message.setCode(10);
                        data.setLogoutOk(isLogoutOk);
                        data.setUrl(logoutData.getUrl());
                        // Success puts "logout ok" in data, while failure puts "logout fail" in
                        // message. A reader of the payload has to look at a different field
                        // depending on status.
                        if(isLogoutOk){
                            response.setStatus(0);
                            response.setData("logout ok");
                        }else {
                            response.setStatus(1);
                            response.setMessage("logout fail");
                        }
                        message.setInnerData(data);
                        toNotify(message,response);
                    }
                },jsBridge.getActivity());
                // Applied after doLogout returns, so a listener called synchronously is notified
                // before this code is set.
                message.setCode(12);
                returnMessage = "logout...";
            }
        }
        return returnMessage;
    }

    /**
     * Subclasses perform the logout and report through listener.onLogoutResult. activity is
     * non-null here since onExecute checks it before the call.
     */
    protected abstract void doLogout(Listener listener, Activity activity);


    public interface Listener{
        void onLogoutResult(boolean isLogoutOk);
    }
    public static class LogoutResult extends JsAbstractWebviewCodeCommand.InnerData{
        boolean logoutOk;
        String url;

        public boolean isLogoutOk() {
            return logoutOk;
        }

        public void setLogoutOk(boolean logoutOk) {
            this.logoutOk = logoutOk;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public static class LogoutResponse{
        int status ;
        String message ;
        String data ;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }
    public static class LogoutData{
        String url ;
        String handlerId;

        public String getUrl() {
            return url;
        }

        public String getHandlerId() {
            return handlerId;
        }
    }
}
