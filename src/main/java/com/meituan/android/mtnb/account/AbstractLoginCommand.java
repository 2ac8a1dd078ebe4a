/*
 * Implements the login command called from page script. It parses the call's JSON arguments into
 * LoginData, hands a Listener and the bridge's Activity to the subclass's doLogin, and returns a
 * status string at once. When the subclass reports the outcome, the listener builds a fresh
 * CommandResponse addressed by the parsed handlerId and sends it through toNotify. That reply
 * carries LoginResult as inner data for LoginResponseHandler and LoginResponse as the payload. The
 * loginData field carries the parsed arguments from onExecute into that callback.
 */
package com.meituan.android.mtnb.account;

import android.app.Activity;

import com.google.gson.Gson;
import com.meituan.android.interfaces.JsNativeBridge;
import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractWebviewCodeCommand;

public abstract class AbstractLoginCommand extends JsAbstractWebviewCodeCommand{


    LoginData loginData ;
    @Override
    protected Object onExecute(CommandResponse message) {
        JsNativeBridge jsBridge = this.getJsBridge();
        String result = "";
        // Cleared on each run so that a parse failure below leaves null, not the previous call's
        // data.
        loginData = null;

        // Code 11 stays on the message for every early exit; only the path that starts doLogin
        // replaces it with 12.
        message.setCode(11);

        if(jsBridge == null){
            result = "onExecute jsBridge null";
        }else {
            try {
                // Any parse exception is swallowed, so loginData stays null and the next branch
                // reports the raw arguments.
                loginData = new Gson().fromJson(this.message.getArgs(),LoginData.class);
            }catch (Exception e){

            }
            if(loginData == null){
                result = "loginData null " + this.message.getArgs();
            }else if(jsBridge.getActivity() == null){
                result = "activity null";
            }else {

                doLogin(new Listener() {
                    @Override
                    public void onLoginResult(boolean isOk,UserInfoResponse userInfo) {
                        LoginResult innerData = new LoginResult();
                        LoginResponse data = new LoginResponse();
                        CommandResponse message = new CommandResponse();
                        // The reply is a new message addressed by the handlerId from the
                        // arguments, not by the message passed to onExecute.
                        message.setId(loginData.getHandlerId());
                        message.setCode(10);
                        innerData.setOk(isOk);
                        innerData.setUrl(loginData.getUrl());
                        // Falls back to the string "-1" when no user info came back;
                        // LoginResponseHandler treats that non-empty value as a token and writes
                        // it to the cookie.
                        innerData.setToken(userInfo != null ? userInfo.getToken() : "-1");
                        innerData.setWebViewCode(webViewCode);
                        message.setInnerData(innerData);
                        // Status 0 with "login ok" on success, 1 with "login failed." otherwise;
                        // user info is attached in both cases and may be null.
                        if(isOk){
                            data.setStatus(0);
                            data.setMessage("login ok");
                            data.setData(userInfo);
                        }else {
                            data.setStatus(1);
                            data.setMessage("login failed.");
                            data.setData(userInfo);
                        }

                        toNotify(message,data);
                    }
                },jsBridge.getActivity());
                // Set only after doLogin returns, so a listener called synchronously inside
                // doLogin notifies before this message gets code 12.
                message.setCode(12);
                result = "login...";
            }
        }
        return result;
    }

    /**
     * Subclasses perform the sign-in and report through listener.onLoginResult; without that call
     * no code-10 reply is sent. activity is non-null here because onExecute checks it first.
     */
    protected abstract void doLogin(Listener listener,Activity activity);
    public interface Listener{
        void onLoginResult(boolean isOk,UserInfoResponse userInfo);

    }

    public static class UserInfoResponse{
        long id;
        String name;
        String token;
        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
    /**
     * Inner data read by LoginResponseHandler: token feeds the cookie, and url is loaded when the
     * reply is not for the same WebView.
     */
    public static class LoginResult extends JsAbstractWebviewCodeCommand.InnerData{
        boolean isOk;
        String token;
        String url;

        public boolean isOk() {
            return isOk;
        }

        public void setOk(boolean ok) {
            isOk = ok;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
    public static class LoginResponse{
        int status ;
        String message ;
        UserInfoResponse data ;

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

        public UserInfoResponse getData() {
            return data;
        }

        public void setData(UserInfoResponse data) {
            this.data = data;
        }
    }
    public static class LoginData{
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
