/*
 * Groups what one statistics event needs: a bid, a cid, the page parameters as user info, and
 * optional ad info.
 */
package com.dianping.ditingpicasso;

import android.support.annotation.Keep;

import com.dianping.diting.PageParams;

@Keep
public class PicassoStatisticModelWrapper {

    public AdLabInfo adLabInfo;
    public String bid;
    public String cid;
    public PageParams userInfo;


    public PicassoStatisticModelWrapper(PageParams userInfo) {
        this(userInfo, null);
    }

    public PicassoStatisticModelWrapper(PageParams userInfo, AdLabInfo adLabInfo) {
        // The shorter constructors set bid to an empty string and leave cid, and ad info when it
        // is not given, as null.
        this("", null, userInfo, adLabInfo);
    }

    public PicassoStatisticModelWrapper(String bid, String cid, PageParams userInfo, AdLabInfo adLabInfo) {
        this.bid = bid;
        this.cid = cid;
        this.userInfo = userInfo;
        this.adLabInfo = adLabInfo;
    }
}
