/*
 * Connects the Picasso page statistics callbacks to PicassoTracker and PicassoStatisticsHelper.
 * Page enter and exit register and unregister exposure tracking for the activity, and each
 * constructor call hands a freshly built parameter map to the shared PicassoLocalParams instance.
 */
package com.dianping.mtcontent.statismanager;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.dianping.ditingpicasso.PicassoLocalParams;
import com.dianping.ditingpicasso.PicassoTracker;
import com.dianping.picassocontroller.statis.PageStatisListener;
import com.meituan.android.common.statistics.Statistics;

import java.util.HashMap;

/**
 * Hands Picasso statistics calls to the diting helpers. onViewExpose(hostId, view, json) reports
 * with type 1 and onViewClick(...) with type 2.
 */
public class PicassoStatisticsProvider implements PageStatisListener {

    public PicassoStatisticsProvider(){
        // Built per instance, so the request id is the one current when this provider is created.
        PicassoLocalParams.getInstance().setLocalParams(buildCommonParams());
    }
    @Override
    public void onPageEnter(Activity activity) {
        // Pairs with onPageExit, which removes the registration for the same activity.
        PicassoTracker.registerExpose(activity);

    }

    @Override
    public void onViewExpose(String hostId, View view, String json) {
        PicassoStatisticsHelper.reportStatistics(hostId, view, json, 1);
    }

    @Override
    public void onViewClick(String hostId, View view, String json) {
        PicassoStatisticsHelper.reportStatistics(hostId,view,json,2);
    }

    @Override
    public void onPageExit(Activity activity) {
        PicassoTracker.unregisterExpose(activity);
    }

    private static HashMap buildCommonParams(){
        HashMap<String, Object> baseParams = new HashMap<>();
        // dpreqid is added only when a request id exists; adClient is always "android".
        if (baseParams != null && !TextUtils.isEmpty(Statistics.getRequestId())) {
            baseParams.put("dpreqid", Statistics.getRequestId());
        }
        baseParams.put("adClient", "android");
        return baseParams;
    }
}
