package com.meituan.android.interfaces;

/**
 * A native command the page can call.
 */
public interface NativeCommand {
    String execute(CommandMessage message);

    String getVersion();

    void setJsBridge(JsNativeBridge jsBridge);

    void init();

    void addListener(ResultListener listener);

    interface ResultListener {
        void onCommandResult(CommandResponse response, CommandMessage message);
    }
}
