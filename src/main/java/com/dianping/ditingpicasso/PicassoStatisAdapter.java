/*
 * Adapts the Picasso page statistics callbacks to the trackers in this package. Building an
 * adapter stores the local parameters that later event models need. Page enter and exit start and
 * stop exposure tracking for the activity. View clicks are reported as type 2 and view exposures
 * as type 1 through PicassoStatisticsUtil.
 */
package com.dianping.ditingpicasso;

import android.app.Activity;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;

import com.dianping.diting.PageParams;
import com.dianping.picassocontroller.statis.PageStatisListener;
import com.dianping.ditingpicasso.util.PicassoStatisticsUtil;

import java.util.HashMap;

public class PicassoStatisAdapter implements PageStatisListener {

    /**
     * Each construction replaces the shared local parameters, so the last adapter built decides
     * the location, user id and request id sent with feedback.
     */
    public PicassoStatisAdapter(Location location, String userId) {
        HashMap params = buildParams(location, userId);
        PicassoLocalParams.getInstance().setLocalParams(params);
    }

    public PicassoStatisAdapter() {
        HashMap params = buildParams(null, null);
        PicassoLocalParams.getInstance().setLocalParams(params);
    }

    @Override
    public void onPageEnter(Activity activity) {
        PicassoTracker.registerExpose(activity);
    }

    public void scanExpose(Activity activity) {
        PicassoTracker.scanExpose(activity);
    }

    @Override
    public void onViewClick(String pageInfoKey, View view, String id) {
        PicassoStatisticsUtil.sendStatistics(pageInfoKey, view, id, 2);
    }

    @Override
    public void onViewExpose(String pageInfoKey, View view, String pbActionModel) {
        PicassoStatisticsUtil.sendStatistics(pageInfoKey, view, pbActionModel, 1);
    }

    @Override
    public void onPageExit(Activity activity) {
        PicassoTracker.unregisterExpose(activity);
    }

    public void pageStart(Activity activity, String pageName, PageParams pageParams) {
        PicassoTracker.pageStart(activity, pageName, pageParams);
    }

    public void pageEnd(Activity activity, String pageName, PageParams pageParams) {
        PicassoTracker.pageEnd(activity, pageName, pageParams);
    }

    /**
     * Location and user id are added only when present. The request id is added only when the
     * statistics library has a non-empty one. Three fixed ad client keys are always set. With no
     * location and no user, the map holds just those three keys, plus dpreqid if a request id
     * exists.
     */
    private static HashMap buildParams(Location location, String userId) {
        HashMap map = new HashMap();
        if (location != null) {
            map.put("lat", location.getLatitude());
            map.put("lng", location.getLongitude());
        }
        if (!TextUtils.isEmpty(userId)) {
            map.put("user_id", userId);
        }
        if (map != null && !TextUtils.isEmpty(com.meituan.android.common.statistics.Statistics.getRequestId())) {
            map.put("dpreqid", com.meituan.android.common.statistics.Statistics.getRequestId());
        }
        map.put("adClient", "android");
        map.put("adbridge", "1");
        map.put("adsdktype", "3");
        return map;
    }

}
