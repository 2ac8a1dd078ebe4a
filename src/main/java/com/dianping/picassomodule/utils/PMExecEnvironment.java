/*
 * Builds and manages a Picasso script host for one HoloAgent. create registers a bundled module
 * from assets and derives a group key and script name from the agent's host name. It then fetches
 * that group's scripts asynchronously, caches them by bare file name, and passes the matching
 * script to the caller's HostCreator to build and load the host. In debuggable builds, a debug
 * override can replace the fetched script, and file-change events rebuild the host when the
 * changed file matches the script name. destroy cancels every tracked subscription and destroys
 * the current host.
 */
package com.dianping.picassomodule.utils;

import android.text.TextUtils;
import android.util.Log;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.picasso.PicassoManager;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picassoclient.model.PicassoJsResult;
import com.dianping.picassoclient.model.PicassoUpdateRequest;
import com.dianping.picassocontroller.JsModuleManager;
import com.dianping.picassocontroller.debug.DebugManager;
import com.dianping.picassocontroller.vc.PicassoVCHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.Subscription;

/**
 * PicassoContainerAgent中部分管理类
 */

public class PMExecEnvironment {
    /**
     * Assigned in create and read later by the load callback and the debug reload, so it must be
     * set before either can run.
     */
    private HostCreator mHostCreator;
    private HoloAgent mHoloAgent;
    /**
     * Stays null until the fetch succeeds or a matching debug change arrives; destroy resets it to
     * null.
     */
    public PicassoVCHost host = null;
    /**
     * 从gc中下载的js内容Map
     */
    public Map<String, String> mPicassoJsNameContentDic;
    /**
     * 所需模块的key
     */
    private String mGroupName;
    /**
     * 接收订阅队列
     */
    public List<Subscription> mSubscriptionList;
    /**
     * 从hostName中解析出来的js文件名
     */
    public String mJsName;
    private Subscription loadJsSubscription;
    private Subscription mDebugSubscription;


    public PMExecEnvironment(HoloAgent holoAgent) {
        mHoloAgent = holoAgent;
        mPicassoJsNameContentDic = new HashMap<>();
        mSubscriptionList = new ArrayList<>();

    }

    /**
     * The order matters: the creator is stored first, and setupPicassoEnvironment runs before
     * queryJSContent because the request uses mGroupName and the callback reads mJsName.
     */
    public void create(HostCreator hostCreator) {
        mHostCreator = hostCreator;

        // picassomodule子jsbase
        JsModuleManager.registerModule("@dp/picasso-module", PicassoUtils.getFromAssets(mHoloAgent.getContext(),new String[]{"PicassoModule-bundle.js"}));

        setupPicassoEnvironment();
        queryJSContent();
        if (PicassoManager.isDebuggable()) {
            mDebugSubscription = DebugManager.getInstance().getFileChangeObservable()
                    .subscribe(new rx.functions.Action1<JSONObject>() {
                        @Override
                        public void call(JSONObject jsonObject) {
                            PicassoDebugData debugData = PicassoDebugData.parseFromJson(jsonObject);
                            picassoJSFileChanged(debugData);
                            PicassoModuleDebug.getInstance().picassoJSFileChanged(debugData);
                        }
                    });
        }
    }

    /**
     * Every null check lets this run safely whether or not the load or debug subscriptions were
     * ever made.
     */
    public void destroy(){
        for(Subscription subscription : mSubscriptionList){
            subscription.unsubscribe();
        }
        if(host != null){
            host.onDestroy();
            host = null;
        }
        if(loadJsSubscription!=null){
            loadJsSubscription.unsubscribe();
            loadJsSubscription = null;
        }
        if(mDebugSubscription!=null){
            mDebugSubscription.unsubscribe();
            mDebugSubscription = null;
        }
    }

    /**
     * 将下载的js内容存入缓存
     */
    public void updatePicassoJsNameContentDic(Map<String,String> PicassoJsNameContentDic){
        // Each key is reduced to its last path segment up to the first dot, so "dir/Foo.js" is
        // stored as "Foo". Keys that reduce to the same name overwrite each other.
        for(String key : PicassoJsNameContentDic.keySet()){
            String[] pathParts = key.split("/");
            // split takes a regular expression, so the dot is escaped; a segment with no dot is
            // kept whole.
            String jsname = pathParts[pathParts.length - 1].split("\\.")[0];
            mPicassoJsNameContentDic.put(jsname,PicassoJsNameContentDic.get(key));
        }
    }

    /**
     * 解析hostName
     */
    private void setupPicassoEnvironment() {
        // If no key is found, mGroupName and mJsName keep their earlier values, which are null the
        // first time.
        String groupname = PMUtils.getModuleKeyByHostName(mHoloAgent.getHostName());
        if(!TextUtils.isEmpty(groupname)) {
            mGroupName = groupname;
            String[] pathParts = mGroupName.split("/");
            mJsName = pathParts[pathParts.length - 1].split("\\.")[0];
        }
    }

    private void queryJSContent() {
        loadJsSubscription = com.dianping.picassoclient.PicassoClient.getInstance().getPicassoJs(new PicassoUpdateRequest(mGroupName, null, null))
                .subscribe(new rx.functions.Action1<PicassoJsResult>() {
                    @Override
                    public void call(PicassoJsResult picassoJsResult) {
                        updatePicassoJsNameContentDic(picassoJsResult.jsContents);
                        // This is null when no fetched file reduces to mJsName, and that null is
                        // passed to the creator as it is.
                        String picassoJSFile = mPicassoJsNameContentDic.get(mJsName);
                        if (PicassoManager.isDebuggable()) {
                            // In debug builds, non-empty debug content takes precedence over the
                            // fetched script.
                            String debugPicassoJsContent = PicassoModuleDebug.getInstance().debugJsForName(mJsName);
                            if (!TextUtils.isEmpty(debugPicassoJsContent)) {
                                picassoJSFile = debugPicassoJsContent;
                            }
                        }
                        host = mHostCreator.create(picassoJSFile);
                        host.onLoad();
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed load is only logged, so host stays null.
                        Log.e("picassomodule", "pmlog--load failed:" + mGroupName + " ---" + throwable.getMessage());

                    }
                });
    }

    /**
     * 将订阅添加到队列
     */
    public void addSubscription(Subscription subscription) {
        mSubscriptionList.add(subscription);
    }

    private void picassoJSFileChanged(PicassoDebugData debugData) {
        Log.i("debug", "debug---picassoJSFileChanged");
        String debugjsname = debugData.layoutFileName;
        // Events with an empty file name, or with a name other than mJsName, leave the host
        // unchanged.
        if(!TextUtils.isEmpty(debugjsname)) {
            String debugjscontent = debugData.content;
            if (debugjsname.equals(mJsName)) {
                // The old host is destroyed before its replacement is created from the changed
                // script.
                if (host != null) {
                    host.onDestroy();
                }
                host = mHostCreator.create(debugjscontent);
                host.onLoad();
            }
        }
    }

    /**
     * The caller supplies this to turn script text into a host; it is invoked from both the load
     * callback and the debug reload.
     */
    public interface HostCreator {
        com.dianping.picassocontroller.vc.PicassoVCHost create(String jsFile);
    }


}
