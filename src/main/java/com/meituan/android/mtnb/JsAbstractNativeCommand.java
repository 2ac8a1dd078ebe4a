/*
 * Base for a bridge command that runs one message and returns its response as JSON. execute stores
 * the message, lets the subclass fill a new CommandResponse through onExecute, then passes the
 * result to toNotify. toNotify sets it as data, fills the response id and calls each live
 * listener, and finally execute serializes the response with Gson. Listeners are held through weak
 * references, so they are reached only while something else keeps them alive.
 */
package com.meituan.android.mtnb;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.android.interfaces.CommandMessage;
import com.meituan.android.interfaces.JsNativeBridge;
import com.meituan.android.interfaces.NativeCommand;
import com.meituan.android.interfaces.CommandResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class JsAbstractNativeCommand implements NativeCommand {

    /**
     * Set by execute before onExecute runs; getCallbackId and getHandlerId read it, so they always
     * reflect the latest message.
     */
    protected CommandMessage message;

    @Override
    public String getVersion(){
        return "1.0";
    }

    @Override
    public void setJsBridge(JsNativeBridge jsNativeBridge){
    }

    @Override
    public String execute(CommandMessage message) {
        String result = "";
        // A null message yields the empty string without calling onExecute or any listener.
        if (message == null)  {
            return result;
        }
        this.message = message;
        CommandResponse response = new CommandResponse();
        Object execResulet = onExecute(response);
        // Listeners run synchronously before serialization, so changes they make to the response
        // appear in the returned JSON.
        toNotify(response, execResulet);
        try {
            Gson gson = new Gson();
            // If serialization throws, the exception is dropped and the empty string is returned.
            result = gson.toJson(response);
        } catch (Exception e) {

        }

        return result;
    }

    @Override
    public void init() {
    }

    /**
     * Entries stay in the list after their listener is collected; toNotify skips the cleared ones.
     */
    protected List<WeakReference<NativeCommand.ResultListener>> listenerList = new ArrayList<>();

    @Override
    public void addListener(NativeCommand.ResultListener listener) {
        if (listener != null) {
            WeakReference<NativeCommand.ResultListener> weakReference = new WeakReference<NativeCommand.ResultListener>(listener);
            listenerList.add(weakReference);
        }
    }

    protected abstract Object onExecute(CommandResponse response);

    protected void toNotify(CommandResponse response, Object execResulet) {
        if (response != null) {
            // A null result leaves any data that onExecute already set on the response untouched.
            if (execResulet != null) {
                response.setData(execResulet);
            }
            toNotify(response);
        }
    }

    private void toNotify(CommandResponse response) {

        // An id already set on the response wins. Otherwise message.getCallbackId() is used, then
        // handlerId parsed from the message.getArgs() JSON.
        if (response != null && TextUtils.isEmpty(response.getId())) {
            String callbackId = getCallbackId();
            if (TextUtils.isEmpty(callbackId)) {
                callbackId = getHandlerId();
            }
            if (!TextUtils.isEmpty(callbackId)) {
                response.setId(callbackId);
            }
        }
        for (int i = 0, size = listenerList.size(); i < size; i++) {
            // Listeners are called in registration order, and a listener added twice is called
            // twice.
            NativeCommand.ResultListener listener = listenerList.get(i).get();
            if (listener != null) {
                listener.onCommandResult(response, message);
            }
        }
    }

    private String getCallbackId() {
        return message == null ? "" : message.getCallbackId();
    }

    private class CommandData {
        String handlerId;

        public String getHandlerId() {
            return handlerId;
        }

        public void setHandlerId(String handlerId) {
            this.handlerId = handlerId;
        }
    }

    /**
     * Returns "" when message.getArgs() cannot be parsed, and null when the JSON has no handlerId.
     */
    private String getHandlerId(){
        String result = "";
        Gson gson = new Gson();
        CommandData commandData = null;
        try {
            // Only a string field named handlerId is read from the args JSON and other keys are
            // ignored; null args make Gson return null, leaving the empty string.
            commandData = gson.fromJson(message.getArgs(), CommandData.class);
        } catch (Exception e) {

        }
        if (commandData != null) {
            result = commandData.getHandlerId();
        }
        return result;
    }

}
