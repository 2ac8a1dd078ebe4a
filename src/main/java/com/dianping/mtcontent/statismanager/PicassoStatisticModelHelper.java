package com.dianping.mtcontent.statismanager;

import android.support.annotation.Keep;

import com.dianping.diting.d;
import com.dianping.ditingpicasso.AdLabInfo;

@Keep
public class PicassoStatisticModelHelper {
    public String bid;
    public String cid;
    public d userInfo;
    public AdLabInfo adLabInfo;

    public PicassoStatisticModelHelper(d userParams) {
        this(userParams, null);
    }

    public PicassoStatisticModelHelper(d userParams, AdLabInfo adLabInfo) {
        this("", null, userParams, adLabInfo);
    }

    public PicassoStatisticModelHelper(String bid, String cid, d userParams, AdLabInfo adLabInfo) {
        this.bid = bid;
        this.cid = cid;
        this.userInfo = userParams;
        this.adLabInfo = adLabInfo;
    }
}
