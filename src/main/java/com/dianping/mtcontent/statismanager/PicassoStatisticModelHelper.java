/*
 * Plain holder pairing a tracking bid and page cid with page parameters and ad-lab info;
 * PicassoStatisticsHelper builds one per trackable event and passes its fields to
 * PicassoTracker.trackView.
 */
package com.dianping.mtcontent.statismanager;

import android.support.annotation.Keep;

import com.dianping.diting.PageParams;
import com.dianping.ditingpicasso.AdLabInfo;

@Keep
public class PicassoStatisticModelHelper {
    public String bid;
    public String cid;
    public PageParams userInfo;
    public AdLabInfo adLabInfo;

    public PicassoStatisticModelHelper(PageParams userParams) {
        this(userParams, null);
    }

    /**
     * The shorter constructors leave bid as an empty string and cid as null.
     */
    public PicassoStatisticModelHelper(PageParams userParams, AdLabInfo adLabInfo) {
        this("", null, userParams, adLabInfo);
    }

    public PicassoStatisticModelHelper(String bid, String cid, PageParams userParams, AdLabInfo adLabInfo) {
        this.bid = bid;
        this.cid = cid;
        this.userInfo = userParams;
        this.adLabInfo = adLabInfo;
    }
}
