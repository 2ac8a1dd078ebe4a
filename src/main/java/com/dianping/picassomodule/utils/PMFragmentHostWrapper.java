/*
 * Adapts a PicassoModulesFragment to the host interface as a PicassoVCHost. Whiteboard, module
 * name, subscriptions, script contents and rendering are forwarded to the fragment. onRefresh,
 * onAppear and onDisappear call the script controller's methods of the same names, with no
 * parameters. There is no agent behind this host, so getHoloAgent returns null, and login and
 * event sending do nothing. The navigation bar starts as a title-bar bridge bound to the fragment
 * and can be swapped through setNavBar.
 */
package com.dianping.picassomodule.utils;

import android.content.Context;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.WhiteBoard;
import com.dianping.gcdynamicmodule.views.PicassoTitleBarBridge;
import com.dianping.picassocontroller.vc.PicassoVCHost;
import com.dianping.picassocontroller.widget.PicassoNavBar;
import com.dianping.picassomodule.fragments.PicassoModulesFragment;
import com.dianping.picassomodule.protocols.PicassoModuleHostInterface;

import java.util.Map;

import org.json.JSONObject;

import rx.Subscription;

/**
 * picassoModulesFragment使用的picasso Host
 */

public class PMFragmentHostWrapper extends PicassoVCHost implements PicassoModuleHostInterface {

    private PicassoModulesFragment mPicassoModulesFragment;

    public PMFragmentHostWrapper(Context context, PicassoModulesFragment picassoModulesFragment,String name){
        super(context,name);
        mPicassoModulesFragment = picassoModulesFragment;
        // The field carries no initializer, so this bridge stays in place until setNavBar replaces
        // it.
        mNavBar = new PicassoTitleBarBridge(mPicassoModulesFragment.getContext(),mPicassoModulesFragment);
    }

    @Override
    public HoloAgent getHoloAgent() {
        // Callers must expect null here, because this host is backed by a fragment, not an agent.
        return null;
    }

    @Override
    public WhiteBoard getWhiteBoard() {
        return mPicassoModulesFragment.getWhiteBoard();
    }

    @Override
    public String getPicassoName() {
        // The module name is whatever script name the fragment reports.
        return mPicassoModulesFragment.getPicassoJsName();
    }

    @Override
    public void addSubscription(Subscription subscription) {
        mPicassoModulesFragment.addSubscription(subscription);
    }

    @Override
    public void gotoLogin() {

    }

    public void onRefresh(){
        // Calls the script controller's "onRefresh" method without parameters; onAppear and
        // onDisappear below work the same way.
        callControllerMethod("onRefresh");
    }

    public void onAppear(){
        callControllerMethod("onAppear");
    }

    public void onDisappear(){
        callControllerMethod("onDisappear");
    }

    @Override
    public void updatePicassoJsNameContentDic(Map<String, String> PicassoJsNameContentDic) {
        mPicassoModulesFragment.updatePicassoJsNameContentDic(PicassoJsNameContentDic);
    }

    @Override
    public void painting(JSONObject data) {
        // Rendering is skipped while the fragment has no context, as happens when it is not
        // attached.
        if (mPicassoModulesFragment.getContext() != null){
            mPicassoModulesFragment.painting(data);
        }
    }

    @Override
    public void sendEvent(JSONObject obj) {

    }

    /**
     * Replaces the bar created in the constructor; getNavBar returns whichever bar was set last.
     */
    public void setNavBar(PicassoNavBar navBar) {
        mNavBar = navBar;
    }

    public PicassoNavBar getNavBar() {
        return mNavBar;
    }

    private PicassoNavBar mNavBar;
}
