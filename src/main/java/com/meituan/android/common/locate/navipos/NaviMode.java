package com.meituan.android.common.locate.navipos;

/**
 * Travel mode of NaviPos; only VEHICLE runs the pipeline.
 */
public enum NaviMode {
    UNKNOW, VEHICLE
}
