/*
 * Holds the list of native modules and picks the command for each incoming message, gating
 * everything except core initialisation behind an authentication flag. The constructor fills the
 * list from the five overridable getters and eight built-in modules, then creates the listener.
 * getCommand asks each module in list order whether it supports the message. For core/init
 * messages the chosen command also gets the listener, whose callback sets the flag after a
 * successful check result, and from then on every other message passes the gate too.
 */
package com.meituan.android.mtnb;

import android.text.TextUtils;

import com.meituan.android.interfaces.CommandMessage;
import com.meituan.android.interfaces.NativeCommand;
import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.interfaces.NativeModule;
import com.meituan.android.interfaces.NativeModuleManager;
import com.meituan.android.mtnb.basicBusiness.core.CheckAuthenticationCommand;
import com.meituan.android.mtnb.basicBusiness.proxy.BasicProxyModule;
import com.meituan.android.mtnb.basicBusiness.webview.BasicWebviewModule;
import com.meituan.android.mtnb.fingerprint.BasicFingerprintModule;
import com.meituan.android.mtnb.media.BasicMediaModule;
import com.meituan.android.mtnb.message.BasicMessageModule;
import com.meituan.android.mtnb.network.BasicNetworkModule;
import com.meituan.android.mtnb.storage.BasicStorageModule;
import com.meituan.android.mtnb.system.BasicSystemModule;

import java.util.ArrayList;
import java.util.List;

/**
 * @Desc: 命令管理器
 */
public abstract class JsAbstractNativeModuleManager implements NativeModuleManager {

    //当前是否已通过鉴权
    protected boolean isAuthentication = false;

    public boolean isAuthentication() {
        return isAuthentication;
    }

    /**
     * Callers can also clear the flag here; e.g. setAuthentication(false) makes later messages
     * other than core/init and core/webviewInit return null again.
     */
    public void setAuthentication(boolean authentication) {
        isAuthentication = authentication;
    }

    public JsAbstractNativeModuleManager() {
        // Modules are added before listener is assigned; the order in appendModes fixes the list
        // order and so which module wins in getCommand.
        appendModes();
        listener = new Listener(this);
    }

    /**
     * Not synchronised; addModule only appends, so a module added twice is consulted twice.
     */
    List<NativeModule> jsNativeModuleList = new ArrayList<>();

    public List<NativeModule.Info> getModuleInfo() {
        List<NativeModule.Info> infoList = new ArrayList<>();

        for (int i = 0, size = jsNativeModuleList.size(); i < size; i++) {
            NativeModule jsNativeModule = jsNativeModuleList.get(i);
            if (jsNativeModule != null) {
                infoList.add(jsNativeModule.getInfo());
            }
        }

        return infoList;
    }

    /**
     * Unless the manager is already authenticated, only core/init and core/webviewInit messages
     * get through. getModule() and getMethod() must be non-null past the first check. If several modules support a
     * message, the last one in list order wins.
     */
    @Override
    public NativeCommand getCommand(CommandMessage commandMessage) {
        NativeCommand command = null;

        // A null message or an empty business returns null before isCoreInit or isInitWebview call
        // getModule().
        if (commandMessage == null
            || TextUtils.isEmpty(commandMessage.getBusiness())) return command;

        boolean initSuccess = isInitWebview(commandMessage);
        boolean isCoreInit = isCoreInit(commandMessage);
        // Example: before authentication, core/init passes the gate while core/share returns null;
        // both checks ignore case, so CORE/INIT also passes.
        if (!initSuccess && !isCoreInit && !isAuthentication) {
            return command;
        }

        // The loop does not stop at the first match, so each supporting module builds a command
        // and only the last is kept; a later supporting module whose getCommand returns null also
        // discards an earlier command.
        for (int i = 0, size = jsNativeModuleList.size(); i < size; i++) {
            NativeModule jsNativeModule = jsNativeModuleList.get(i);
            if (jsNativeModule != null
                && jsNativeModule.isSupport(commandMessage)) {
                command = jsNativeModule.getCommand(commandMessage);
            }
        }

        if (command == null) return null;

        // Only core/init commands get the listener; core/webviewInit passes the gate but its
        // result cannot set the flag.
        if (isCoreInit(commandMessage)) {
            command.addListener(listener);
        }
        return command;
    }


    public void addModule(NativeModule jshNativeModule) {
        if (jshNativeModule != null) {
            jsNativeModuleList.add(jshNativeModule);
        }
    }

    /**
     * Holds its manager explicitly and writes the manager's flag field directly.
     */
    class Listener implements NativeCommand.ResultListener {
        JsAbstractNativeModuleManager jsAbstractNativeModuleManager;

        Listener(JsAbstractNativeModuleManager jsAbstractNativeModuleManager) {
            this.jsAbstractNativeModuleManager = jsAbstractNativeModuleManager;
        }

        @Override
        public void onCommandResult(CommandResponse response, CommandMessage commandmessage) {

            // Authentication is granted when the code is not 12 and the payload is a
            // CheckAuthenticationResponse with status 0 and a true result. Nothing in this class
            // resets it to false.
            if (response != null) {
                int code = response.getCode();
                // Example: code 0 with CheckAuthenticationResponse data of status 0 and result
                // true sets the flag; the same data under code 12 does not, nor does status 1.
                if (code != 12) {
                    CheckAuthenticationCommand.CheckAuthenticationResponse responseData = null;
                    if (response.getData() instanceof CheckAuthenticationCommand.CheckAuthenticationResponse) {
                        responseData = (CheckAuthenticationCommand.CheckAuthenticationResponse) response.getData();
                    }
                    if (responseData != null && responseData.getStatus() == 0
                        && responseData.getData() != null && responseData.getData().isResult()) {
                        jsAbstractNativeModuleManager.isAuthentication = true;
                    }
                }
            }
        }
    }

    /**
     * Assigned at the end of the constructor and shared by every core/init command this manager
     * returns.
     */
    Listener listener;


    private boolean isCoreInit(CommandMessage commandMessage) {
        return commandMessage.getModule().equalsIgnoreCase("core")
            && commandMessage.getMethod().equalsIgnoreCase("init");
    }

    private boolean isInitWebview(CommandMessage commandMessage) {

        return commandMessage.getModule().equalsIgnoreCase("core")
            && commandMessage.getMethod()
            .equalsIgnoreCase("webviewInit");

    }

    private void appendModes() {
        // These getters run during construction, before subclass fields are initialised; each may
        // return null, which addModule ignores.
        addModule(getCoreModule());
        addModule(getGeoModule());
        addModule(getShareModule());
        addModule(getPayModule());
        addModule(getAccountModule());

        // The built-in modules share one try block: if one constructor throws, it and each module
        // after it are left out, while those before it stay registered.
        try {
            addModule(new BasicWebviewModule());
            addModule(new BasicProxyModule());
            addModule(new BasicMediaModule());
            addModule(new BasicStorageModule());
            addModule(new BasicNetworkModule());
            addModule(new BasicSystemModule());
            addModule(new BasicFingerprintModule());
            addModule(new BasicMessageModule());
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * @desc core初始化模块
     */
    @Deprecated
    protected NativeModule getCoreModule() {
        // The default returns null, so no module is added unless a subclass overrides this.
        return null;
    }

    /**
     * @desc geo定位模块
     */
    @Deprecated
    protected NativeModule getGeoModule() {
        return null;
    }

    /**
     * @desc share 分享模块
     */
    @Deprecated
    protected NativeModule getShareModule() {
        return null;
    }

    /**
     * @desc 账户模块
     */
    @Deprecated
    protected NativeModule getAccountModule() {
        return null;
    }

    /**
     * @desc 支付模块
     */
    @Deprecated
    protected NativeModule getPayModule() {
        return null;
    }


}
