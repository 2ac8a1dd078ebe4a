/*
 * Serves a PicassoScrollTabAgent as a PicassoVCHost and PicassoModuleHostInterface by handing the
 * agent's own agent, whiteboard, subscription, login, script-content and painting calls through to
 * it. It also keeps a NavBar, built at construction from the agent's context and bridge, which
 * setNavBar can replace.
 */
package com.dianping.picassomodule.utils;

import android.content.Context;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.WhiteBoard;
import com.dianping.gcdynamicmodule.views.PicassoTitleBarBridge;
import com.dianping.picassocontroller.vc.PicassoVCHost;
import com.dianping.picassocontroller.widget.NavBar;
import com.dianping.picassomodule.PicassoScrollTabAgent;
import com.dianping.picassomodule.protocols.PicassoModuleHostInterface;

import java.util.Map;

import org.json.JSONObject;

import rx.Subscription;

public class PMScrollTabHostWrapper extends PicassoVCHost implements PicassoModuleHostInterface{

    private PicassoScrollTabAgent mPicassoScrollTabAgent;
    private NavBar mNavBar;

    public PMScrollTabHostWrapper(Context context, PicassoScrollTabAgent picassoScrollTabAgent, String moduleKey) {
        super(context, moduleKey);
        mPicassoScrollTabAgent = picassoScrollTabAgent;
        mNavBar = new PicassoTitleBarBridge(mPicassoScrollTabAgent.getContext(), mPicassoScrollTabAgent.getBridge());
    }

    @Override
    public HoloAgent getHoloAgent() {
        return mPicassoScrollTabAgent;
    }

    @Override
    public WhiteBoard getWhiteBoard() {
        return mPicassoScrollTabAgent.getWhiteBoard();
    }

    @Override
    public String getPicassoName() {
        // The name comes from the agent through PMUtils, not from the moduleKey given to the
        // constructor.
        return PMUtils.getModuleKeyByHoloAgent(mPicassoScrollTabAgent);
    }

    @Override
    public void addSubscription(Subscription subscription) {
        mPicassoScrollTabAgent.addSubscription(subscription);
    }

    @Override
    public void gotoLogin() {
        mPicassoScrollTabAgent.gotoLogin();
    }

    @Override
    public void updatePicassoJsNameContentDic(Map<String, String> picassoJsNameContentDic) {
        // Reads the agent's execEnvironment field directly, so that field must be set before this
        // call.
        mPicassoScrollTabAgent.execEnvironment.updatePicassoJsNameContentDic(picassoJsNameContentDic);
    }

    @Override
    public void sendEvent(JSONObject op) {

    }

    @Override
    public void painting(JSONObject moduleInfo) {
        mPicassoScrollTabAgent.painting(moduleInfo);
    }

    /**
     * Replaces the bridge-backed bar made in the constructor. getNavBar returns whichever bar was
     * set last, and no null check is made.
     */
    public void setNavBar(NavBar navBar) {
        this.mNavBar = navBar;
    }

    public NavBar getNavBar() {
        return mNavBar;
    }
}
