/*
 * Declares what a Picasso host needs from its owner, whether an agent or a fragment: the owner's
 * agent, module name, whiteboard, subscription tracking, login, downloaded script contents,
 * rendering and event sending.
 */
package com.dianping.picassomodule.protocols;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.WhiteBoard;

import java.util.Map;

import org.json.JSONObject;

import rx.Subscription;

/**
 * 用于获取host外部方法，适应agent和Fragment
 */
public interface PicassoModuleHostInterface {
    HoloAgent getHoloAgent();

    String getPicassoName();

    WhiteBoard getWhiteBoard();

    void addSubscription(Subscription subscription);

    void gotoLogin();

    void updatePicassoJsNameContentDic(Map<String, String> PicassoJsNameContentDic);

    void painting(JSONObject data);

    void sendEvent(JSONObject obj);
}
