/*
 * Plain mutable holder for one view's fill-rate calculation: its node count, horizontal and
 * vertical fill rates, fill weight, layout count and last layout time.
 */
package com.meituan.android.fmp.bean;

import android.support.annotation.Keep;

/**
 * 中间计算absolutelyFmpResult这个Map的值的一个bean,用于计算填充率
 */
@Keep
public class FillRateJudgeBean {
    public float calculateNodesCount = 0;//总的有效节点
    public int widthFillRate;//横向填充率
    public int heightFillRate;//纵向填充率
    public int fillWeight;//填充权重
    public int layoutCount;//布局次数
    public long lastLayoutTime;//最后layout的时间
}
