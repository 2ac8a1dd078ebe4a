/*
 * Registers the webview commands under their JavaScript names and reports "basic", "webview" and
 * "0.0.1" as its business, module name and version. Its getCommand override remembers the
 * animation from each open request and hands it to the next close command, so a close without its
 * own animation can reverse the open.
 */
package com.meituan.android.mtnb.basicBusiness.webview;

import com.google.gson.Gson;
import com.meituan.android.interfaces.CommandMessage;
import com.meituan.android.interfaces.NativeCommand;
import com.meituan.android.mtnb.JsAbstractModule;

public class BasicWebviewModule extends JsAbstractModule {
    /**
     * Shared across calls on this module instance; each open overwrites it.
     */
    String openAnimation;

    public BasicWebviewModule() throws Exception {
        super();
    }

    @Override
    protected void onInit() throws Exception {

        addCommand("close", CloseCommand.class);
        addCommand("open", OpenCommand.class);
        addCommand("setTitle", SetTitleCommand.class);
        addCommand("setHtmlTitle", SetHtmlTitleCommad.class);
        addCommand("setIcon", SetIconCommand.class);
        addCommand("setNavigationBarHidden", SetNavigationBarCommand.class);
        addCommand("setBackgroundColor", SetBackgroundColorCommand.class);
        addCommand("setScrollEnabled", SetScrollEnableCommand.class);
        addCommand("setBouncesEnabled", SetBouncesCommand.class);
        addCommand("setStatusBarStyle", SetStatusBarStyleCommand.class);
        addCommand("setLLButton",SetLLButtonCommand.class);
        addCommand("setSearchBar", SetSearchBarCommand.class);
    }

    @Override
    public NativeCommand getCommand(CommandMessage mtnbCommand) {
        NativeCommand command = super.getCommand(mtnbCommand);
        if (command instanceof OpenCommand) {
            //将animation保存 关闭的时候用
            try {
                String data = mtnbCommand.getArgs();
                // If the args fail to parse, fromJson returns null or throws; either way the
                // exception is caught and the previous value is kept. Parsed data without an anime
                // key sets this to null.
                openAnimation = new Gson().fromJson(data, OpenCommand.OpenData.class).getAnimation();
            } catch (Exception ex) {

            }
        }
        // Every close command gets the latest saved open animation before it is returned.
        if (command instanceof CloseCommand) {
            //关闭时没有指定动画的话，就用打开时保存的
            ((CloseCommand) command).setOpenAnimation(openAnimation);
        }

        return command;
    }

    @Override
    protected String getCurrentName() {
        return "webview";
    }

    @Override
    protected String getBusinessName() {
        return "basic";
    }

    @Override
    protected String getVersion() {
        return "0.0.1";
    }
}
