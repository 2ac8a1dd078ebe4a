/*
 * Reports service timing and status through the monitoring base class, using one shared instance
 * created on the first getInstance call. The page type passed to the base class comes from the
 * Picasso environment's app id. The union id the base class asks for is read from local storage
 * first and, when absent, requested asynchronously.
 */
package com.dianping.picassoclient.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.monitor.impl.MonitorConfig;
import com.dianping.picasso.PicassoEnvironment;
import com.meituan.android.common.unionid.IUnionIdCallback;
import com.meituan.android.common.unionid.UnionIdHandler;

public class PicassoMonitor extends MonitorConfig implements PicassoMonitorService {

    /**
     * Cached union id. It stays empty until a local read or the asynchronous callback fills it.
     */
    private String unionId = "";

    private PicassoMonitor(Context context, int pageType) {
        super(context, pageType);
    }

    private static class InstanceHolder {
        private static PicassoMonitor instance;
    }

    public static PicassoMonitor getInstance(Context context) {
        if (InstanceHolder.instance == null) {
            InstanceHolder.instance = new PicassoMonitor(context.getApplicationContext(), convertAppId(context));
        }
        return InstanceHolder.instance;
    }

    /**
     * Maps environment app id 0 to 1 and 1 to 10; any other id passes through unchanged.
     */
    private static int convertAppId(Context context) {
        int appID = PicassoEnvironment.getPicassoEnvironment(context).appID;
        switch (appID) {
            case 0:
                appID = 1;
                break;
            case 1:
                appID = 10;
                break;
        }
        return appID;
    }

    @Override
    protected String getUnionid() {
        if (TextUtils.isEmpty(unionId)) {
            unionId = UnionIdHandler.getSingleInstance(PicassoEnvironment.globalContext).getUnionIdFromLocal();
        }
        if (TextUtils.isEmpty(unionId)) {
            // When no id is stored locally the request is asynchronous, so this call still returns
            // an empty string and a later call sees the value the callback wrote.
            UnionIdHandler.getSingleInstance(PicassoEnvironment.globalContext).getUnionId(new IUnionIdCallback() {
                @Override
                public void onCall(String s) {
                    unionId = s;
                }
            });
        }
        return unionId == null ? "" : unionId;
    }

    @Override
    public void report(String serviceName, int panelId, int istatusCode, long executeTime) {
        // Only the status code, execute time and panel id vary; the remaining numeric pv arguments
        // are fixed at zero.
        pv(0L, serviceName, 0, 0, istatusCode, 0, (int) executeTime, panelId);
    }
}
