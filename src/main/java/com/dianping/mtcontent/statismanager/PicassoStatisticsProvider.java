package com.dianping.mtcontent.statismanager;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.dianping.ditingpicasso.c;
import com.dianping.ditingpicasso.d;
import com.meituan.android.common.statistics.Statistics;

import java.util.HashMap;

/**
 * Hands Picasso statistics calls to the diting helpers. a(hostId, view, json) reports with type 1
 * and b(...) with type 2.
 */
public class PicassoStatisticsProvider implements com.dianping.picassocontroller.statis.a {

    /**
     * Common params are registered on each construction. adClient is always "android". dpreqid is
     * added only when Statistics has a non-empty request id at that moment.
     */
    public PicassoStatisticsProvider(){
        d.a().a(buildCommonParams());
    }
    @Override
    public void a(Activity activity) {
        c.a(activity);

    }

    @Override
    public void a(String hostId, View view, String json) {
        PicassoStatisticsHelper.reportStatistics(hostId, view, json, 1);
    }

    @Override
    public void b(String hostId, View view, String json) {
        PicassoStatisticsHelper.reportStatistics(hostId,view,json,2);
    }

    @Override
    public void c(Activity activity) {
        c.b(activity);
    }

    private static HashMap buildCommonParams(){
        HashMap<String, Object> baseParams = new HashMap<>();
        if (baseParams != null && !TextUtils.isEmpty(Statistics.getRequestId())) {
            baseParams.put("dpreqid", Statistics.getRequestId());
        }
        baseParams.put("adClient", "android");
        return baseParams;
    }
}
