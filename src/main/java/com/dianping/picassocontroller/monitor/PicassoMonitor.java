/*
 * Singleton MonitorConfig built on the application context, with an app id mapped from the Picasso
 * environment. It supplies the union id, which it fetches lazily, and turns page views into pv
 * calls.
 */
package com.dianping.picassocontroller.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.monitor.impl.MonitorConfig;
import com.dianping.picasso.PicassoEnvironment;
import com.meituan.android.common.unionid.IUnionIdCallback;
import com.meituan.android.common.unionid.UnionIdHandler;

public class PicassoMonitor extends MonitorConfig {

    private static class InstanceHolder{
        private static PicassoMonitor instance;
    }

    private String unionId = "";


    private PicassoMonitor(Context context, int appId) {
        super(context, appId);
    }

    public static PicassoMonitor getInstance(Context context){
        if(InstanceHolder.instance == null){
            // The application context is used, so the singleton does not keep the passed context
            // alive; later calls ignore their context argument.
            InstanceHolder.instance = new PicassoMonitor(context.getApplicationContext(), resolveAppId(context));
        }
        return InstanceHolder.instance;
    }

    private static int resolveAppId(Context context){
        int appId = PicassoEnvironment.getPicassoEnvironment(context).appID;
        // Maps environment app id 0 to 1 and 1 to 10, and leaves every other value unchanged.
        switch (appId){
            case 0:
                appId = 1;
                break;
            case 1:
                appId = 10;
                break;
        }
        return appId;
    }

    @Override
    protected String getUnionid() {
        // The locally stored id is tried first, and only while the field is still empty.
        if(TextUtils.isEmpty(unionId)){
            unionId = UnionIdHandler.getSingleInstance(PicassoEnvironment.globalContext).getUnionIdFromLocal();
        }
        if(TextUtils.isEmpty(unionId)){
            // The asynchronous fetch fills the field for later calls, so this call can still
            // return an empty string.
            UnionIdHandler.getSingleInstance(PicassoEnvironment.globalContext).getUnionId(new IUnionIdCallback() {
                @Override
                public void onCall(String uuid) {
                    unionId = uuid;
                }
            });
        }
        // A null id set by the callback is returned as an empty string.
        return unionId == null ? "" : unionId;
    }

    public void reportPageView(String renderTime, int pageId, int pvId) {
        // Only renderTime, pvId and pageId are passed through, and every other pv argument is
        // zero.
        this.pv(0L, renderTime, 0, 0, pvId, 0, 0, pageId);
    }


}
