/*
 * Adapts a PicassoAgent to the host interface as a PicassoVCHost. Every interface call is
 * forwarded to the agent, including login, rendering and event sending. The agent side drives the
 * script through public methods, each calling a controller method in the script by name. Some of
 * these calls pass no parameters. Others send a JSONObject: the ordinal of an appear or disappear
 * type, the module name, or an extra-info map converted through Gson. The navigation bar starts as
 * a title-bar bridge over the agent's bridge and can be replaced with setNavBar.
 */
package com.dianping.picassomodule.utils;

import android.content.Context;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.WhiteBoard;
import com.dianping.gcdynamicmodule.views.PicassoTitleBarBridge;
import com.dianping.picassocontroller.vc.PicassoVCHost;
import com.dianping.picassocontroller.widget.PicassoNavBar;
import com.dianping.picassomodule.PicassoAgent;
import com.dianping.picassomodule.protocols.PicassoModuleHostInterface;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

/**
 * picassoAgent使用的picasso Host
 */

public class PMHostWrapper extends PicassoVCHost implements PicassoModuleHostInterface {

    private PicassoAgent mPicassoAgent;

    public PMHostWrapper(Context context, PicassoAgent picassoAgent, String name){
        super(context,name);
        mPicassoAgent = picassoAgent;
        // Built from the agent's context and bridge; the field has no initializer, so this value
        // holds until setNavBar is called.
        mNavBar = new PicassoTitleBarBridge(mPicassoAgent.getContext(),mPicassoAgent.getBridge());
    }

    public void retryForLoadingFail(){
        // Calls the script's "retryForLoadingFail" without parameters; needLoadMore, onRefresh and
        // the page and paint callbacks below follow the same pattern with their own names.
        callControllerMethod("retryForLoadingFail");
    }

    public void needLoadMore(){
        callControllerMethod("needLoadMore");
    }

    public void onRefresh(){
        callControllerMethod("onRefresh");
    }

    public void onAppear(PMConstant.ModuleOnAppearType type){
        JSONObject params = new JSONObject();
        try {
            // The script receives the enum's ordinal, not its name, so the first declared constant
            // arrives as {"type":0}, and reordering the constants changes what the script sees.
            params.put("type",type.ordinal());
        } catch (JSONException e) {

        }
        // An exception from put is ignored and the call is still made with whatever params holds.
        callControllerMethod("onAppear", params);
    }

    public void setPMExtraInfo(HashMap info){
        // A null map skips the call entirely.
        if(info != null){
            // The map is written to JSON text by Gson and parsed back, so {"a":1} reaches the
            // script as a JSONObject with key "a"; if parsing fails, obj stays null and the call
            // still goes out with null.
            String json = new Gson().toJson(info);
            JSONObject obj = null;
            try {
                obj = new JSONObject(json);
            } catch (JSONException e) {

            }
            callControllerMethod("setPMExtraInfo", obj);
        }
    }

    public void setPMModuleName(String moduleName){
        JSONObject params = new JSONObject();
        try {
            // Under org.json rules a null moduleName removes the key, so the script then receives
            // an empty object.
            params.put("moduleName",moduleName);
        } catch (JSONException e) {

        }
        callControllerMethod("setPMModuleName",params);
    }

    public void onDisappear(PMConstant.ModuleOnDisappearType type){
        JSONObject params = new JSONObject();
        // Uses the same ordinal encoding as onAppear, so the values depend on the declaration
        // order of ModuleOnDisappearType.
        try {
            params.put("type",type.ordinal());
        } catch (JSONException e) {

        }
        callControllerMethod("onDisappear", params);
    }

    public void onPaintSuccess(){
        callControllerMethod("onPaintSuccess");
    }

    public void onPageAppear(){
        callControllerMethod("onPageAppear");
    }

    public void onPageDisappear(){
        callControllerMethod("onPageDisappear");
    }

    @Override
    public HoloAgent getHoloAgent() {
        return mPicassoAgent;
    }

    @Override
    public WhiteBoard getWhiteBoard() {
        return mPicassoAgent.getWhiteBoard();
    }

    @Override
    public String getPicassoName() {
        // The module name comes from the agent through PMUtils, not from the name given to the
        // constructor.
        return PMUtils.getModuleKeyByHoloAgent(mPicassoAgent);
    }

    @Override
    public void addSubscription(Subscription subscription) {
        mPicassoAgent.addSubscription(subscription);
    }

    @Override
    public void gotoLogin() {
        mPicassoAgent.gotoLogin();
    }

    @Override
    public void updatePicassoJsNameContentDic(Map<String, String> PicassoJsNameContentDic) {
        mPicassoAgent.updatePicassoJsNameContentDic(PicassoJsNameContentDic);
    }

    @Override
    public void painting(JSONObject data) {
        mPicassoAgent.painting(data);
    }

    @Override
    public void sendEvent(JSONObject obj) {
        mPicassoAgent.sendEvent(obj);
    }

    public void setNavBar(PicassoNavBar navBar) {
        mNavBar = navBar;
    }

    public PicassoNavBar getNavBar() {
        return mNavBar;
    }

    /**
     * Read and written only through setNavBar and getNavBar, after being set in the constructor.
     */
    private PicassoNavBar mNavBar;
}
