/*
 * Adapts a tab agent to the Picasso controller host, so Picasso view controllers can reach the
 * agent's whiteboard, subscriptions, login flow, script environment and painting. The interface
 * methods forward to the agent stored in the constructor, which is never replaced. Only the
 * navigation bar can be swapped afterwards.
 */
package com.dianping.picassomodule.utils;

import android.content.Context;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.WhiteBoard;
import com.dianping.gcdynamicmodule.views.PicassoTitleBarBridge;
import com.dianping.picassocontroller.vc.PicassoVCHost;
import com.dianping.picassocontroller.widget.PicassoNavBar;
import com.dianping.picassomodule.PicassoTabAgent;
import com.dianping.picassomodule.protocols.PicassoModuleHostInterface;

import java.util.Map;

import org.json.JSONObject;

import rx.Subscription;

public class PMTabHostWrapper extends PicassoVCHost implements PicassoModuleHostInterface {
    private PicassoNavBar mNavBar;
    private PicassoTabAgent mPicassoTabAgent;

    /**
     * The default navigation bar is a title bar bridge built from the agent's own context and
     * bridge, so the agent must already have both when this runs.
     */
    public PMTabHostWrapper(Context context, PicassoTabAgent agent, String moduleName) {
        super(context, moduleName);
        this.mPicassoTabAgent = agent;
        this.mNavBar = new PicassoTitleBarBridge(agent.getContext(), agent.getBridge());
    }

    @Override
    public HoloAgent getHoloAgent() {
        return this.mPicassoTabAgent;
    }

    @Override
    public WhiteBoard getWhiteBoard() {
        return this.mPicassoTabAgent.getWhiteBoard();
    }

    @Override
    public String getPicassoName() {
        // The name comes from the agent's module key via PMUtils, not from the constructor's
        // moduleName argument.
        return PMUtils.getModuleKeyByHoloAgent(this.mPicassoTabAgent);
    }

    @Override
    public void addSubscription(Subscription subscription) {
        this.mPicassoTabAgent.addSubscription(subscription);
    }

    @Override
    public void gotoLogin() {
        this.mPicassoTabAgent.gotoLogin();
    }

    @Override
    public void updatePicassoJsNameContentDic(Map<String, String> jsNameContentDic) {
        // Script contents go to the agent's execution environment, not to this host.
        this.mPicassoTabAgent.execEnvironment.updatePicassoJsNameContentDic(jsNameContentDic);
    }

    @Override
    public void painting(JSONObject paintingJson) {
        this.mPicassoTabAgent.painting(paintingJson);
    }

    @Override
    public void sendEvent(JSONObject eventJson) {
    }

    /**
     * Replaces the bar made in the constructor. getNavBar returns whichever bar was set last.
     */
    public void setNavBar(PicassoNavBar picassoTitleBarBridge) {
        this.mNavBar = picassoTitleBarBridge;
    }

    public PicassoNavBar getNavBar() {
        return this.mNavBar;
    }
}
