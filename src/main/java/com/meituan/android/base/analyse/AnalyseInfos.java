package com.meituan.android.base.analyse;

import android.location.Location;

/**
 * What requests and analytics report of the current user and place: user id (0 when logged out)
 * and token, the city (-1 when unknown), the campaign the app came from, the session id and the
 * last location.
 */
public class AnalyseInfos {
    public volatile long userId;
    public volatile String token;
    public volatile long cityId = -1;
    public volatile String cityName;
    public volatile String campaign;
    public volatile String sessionId;
    public volatile Location location;
}
