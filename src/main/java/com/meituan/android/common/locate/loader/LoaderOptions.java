package com.meituan.android.common.locate.loader;

import com.meituan.android.common.locate.LocationInfo;
import com.meituan.android.common.locate.MtLocationRecord;

/**
 * @file LoaderOptions.java
 * 此接口用于定制化指定Loader的参数
 */
public interface LoaderOptions {

    /**
     * 判断LocationInfo是否合法，可被状态机接受.
     *
     * @param locationInfo
     * @return 合法与否
     */
    public boolean isAcceptable(LocationInfo locationInfo);

    /**
     * 判断MtLocationRecord是否合法，可被状态机接受.
     *
     * @param locationRecord
     * @return 合法与否
     */
    public boolean isAcceptable(MtLocationRecord locationRecord);

    /**
     * Get the period of time in msec that we will allow Loader to be working.
     *
     * @return the promised period of time in msec
     */
    public long getLocationTimeout();

    /**
     * Get the period of time in msec that we will wait first gps result.
     *
     * @return the promised period of time in msec
     */
    public long getGpsFixFirstWait();

    /**
     * @return the interval to notify the listeners
     */
    public long getDeliverInterval();

    /**
     * @return the min time used in gps location
     */
    public long getGpsMinTime();

    /**
     * @return The min distance used in gps location.
     */
    public float getGpsMinDistance();
}
