/*
 * Adapts a PicassoContainerAgent to the host interface. It is itself a PicassoVCHost, and each
 * interface call is answered by the agent or by the agent's execEnvironment. Whiteboard, agent and
 * rendering come from the agent, while subscriptions and downloaded script contents go to the
 * execEnvironment. The module name is derived from the agent through PMUtils rather than from the
 * name given to the constructor. Login and event sending do nothing for this host.
 */
package com.dianping.picassomodule.utils;

import android.content.Context;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.WhiteBoard;
import com.dianping.picassomodule.PicassoContainerAgent;
import com.dianping.picassomodule.protocols.PicassoModuleHostInterface;

import java.util.Map;

import org.json.JSONObject;

import rx.Subscription;

/**
 * PicassoContainerAgent使用的picasso Host
 */

public class PMContainerHostWrapper extends com.dianping.picassocontroller.vc.PicassoVCHost implements PicassoModuleHostInterface {

    private PicassoContainerAgent mPicassoContainerAgent;

    /**
     * The name goes only to the PicassoVCHost constructor and plays no part in getPicassoName.
     */
    public PMContainerHostWrapper(Context context, PicassoContainerAgent agent, String name){
        super(context,name);
        mPicassoContainerAgent = agent;
    }

    @Override
    public HoloAgent getHoloAgent() {
        return mPicassoContainerAgent;
    }

    @Override
    public WhiteBoard getWhiteBoard() {
        return mPicassoContainerAgent.getWhiteBoard();
    }

    @Override
    public String getPicassoName() {
        return PMUtils.getModuleKeyByHoloAgent(mPicassoContainerAgent);
    }

    @Override
    public void addSubscription(Subscription subscription) {
        // Subscriptions are held by the agent's execEnvironment rather than by this host, so their
        // release is tied to that environment.
        mPicassoContainerAgent.execEnvironment.addSubscription(subscription);
    }

    @Override
    public void gotoLogin() {

    }

    @Override
    public void updatePicassoJsNameContentDic(Map<String, String> PicassoJsNameContentDic) {
        mPicassoContainerAgent.execEnvironment.updatePicassoJsNameContentDic(PicassoJsNameContentDic);
    }

    @Override
    public void painting(JSONObject data) {
        mPicassoContainerAgent.painting(data);
    }

    @Override
    public void sendEvent(JSONObject obj) {

    }
}
